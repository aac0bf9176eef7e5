/*
 * Runs the ranking job through the admin jobs URL on a host of its own, opened in
 * try-with-resources so these users and counts stay apart from other test classes. It then checks
 * the stored rows, the two keys the job writes, and what the ranking and panel pages show.
 */
package com.cybevik.confluence.plugin.badge.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybevik.confluence.plugin.badge.StandIn;
import com.cybevik.confluence.plugin.badge.activeobjects.RankingAO;
import com.cybevik.confluence.plugin.badge.enums.Level;
import com.cybevik.confluence.plugin.badge.services.KeyValueService;
import com.cybevik.confluence.plugin.badge.services.RankingService;
import com.cybevik.confluence.plugin.badge.services.UserService;

import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class RankingJobRunnerTest {

    @Test
    public void storesTheRankingWithSharedRanksPagesAndUsersWithoutBadgesLast() throws Exception {
        try (StandIn standIn = StandIn.licensed()) {
            // None of these 25 users gets a count, so they fill the last rank.
            for (int i = 1; i <= 25; i++) {
                standIn.host.users().add(String.format("user%02d", i), String.format("User %02d", i), Locale.ENGLISH);
            }
            final UserService users = standIn.bean(UserService.class);
            // Points: alice's gold 3, bob's and carol's silvers 2 each, dave's bronze 1, giving
            // ranks 1, 2, 2, 3 and then 4 for all users without badges.
            users.add("key-alice", "question.created", 50, Level.GOLD);
            users.add("key-bob", "answer.created", 10, Level.SILVER);
            users.add("key-carol", "answer.created", 12, Level.SILVER);
            users.add("key-dave", "answer.created", 1, Level.BRONZE);
            final KeyValueService keys = standIn.bean(KeyValueService.class);
            final long before = System.currentTimeMillis();

            // A non-admin gets 401 and the job does not run, so the time key still reads "0".
            assertEquals(401, standIn.post("alice", "/admin/jobs/rankingJob/run").status);
            assertEquals("0", keys.get("ranking.table.last.updated"));
            assertEquals(200, standIn.post("admin", "/admin/jobs/rankingJob/run").status);

            final List<RankingAO> ranking = standIn.bean(RankingService.class).getRanking();
            assertEquals(30, ranking.size());
            assertEquals("alice", ranking.get(0).getUserName());
            assertEquals(1, ranking.get(0).getRank());
            assertEquals(3, ranking.get(0).getPoints());
            assertEquals(2, ranking.get(1).getRank());
            assertEquals(2, ranking.get(2).getRank());
            assertEquals("dave", ranking.get(3).getUserName());
            // dave follows the tie on 2 at rank 3, not 4: ranks go up by one for each distinct
            // point value.
            assertEquals(3, ranking.get(3).getRank());
            assertEquals(4, ranking.get(29).getRank());
            assertEquals(0, ranking.get(29).getTotal());
            // 20 rows to a page: page 0 holds 20, page 1 the other 10, and 1 is the last page the
            // job stored.
            assertEquals(20, standIn.bean(RankingService.class).getRankingByPage(0).size());
            assertEquals(10, standIn.bean(RankingService.class).getRankingByPage(1).size());
            assertTrue(Long.parseLong(keys.get("ranking.table.last.updated")) >= before);
            assertEquals("1", keys.get("ranking.table.last.page"));

            // With no page parameter the viewer's own page opens: user25 is on the second page,
            // shown bold as 2, without alice; page=1 below asks for the first page by that shown
            // number.
            final String second = standIn.get("user25", "/plugins/badge/viewUserRanking.action").body;
            assertTrue(second, second.contains("<strong>2</strong>") && second.contains("User 25")
                    && !second.contains("Alice Adams") && !second.contains("not yet executed"));
            assertTrue(standIn.get("user25", "/plugins/badge/viewUserRanking.action?page=1").body.contains("Alice Adams"));
            assertTrue(standIn.get("bob", "/plugins/badge/viewMyBadgesPanel.action").body.contains("<span id=\"rank\">2</span>"));
        }
    }
}
