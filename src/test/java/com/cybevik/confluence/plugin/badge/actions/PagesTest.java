/*
 * Fetches each plugin page over HTTP from one licensed host shared by the class and checks its
 * HTML with string and regex searches. store() runs once before all tests: it gives four users
 * counts and disables questions.comment.created, so every test reads the same data. page() asserts
 * status 200 and no licence message, and row() extracts one table row's cell texts by row id. The
 * last test opens its own unlicensed host.
 */
package com.cybevik.confluence.plugin.badge.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cybevik.confluence.plugin.badge.StandIn;
import com.cybevik.confluence.plugin.badge.activeobjects.BadgeAO;
import com.cybevik.confluence.plugin.badge.enums.Level;
import com.cybevik.confluence.plugin.badge.listener.confluence.ConfluenceEventListener;
import com.cybevik.confluence.plugin.badge.services.BadgeService;
import com.cybevik.confluence.plugin.badge.services.UserService;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The plugin's pages rendered by the stand-in over badges and counts stored through the plugin's services.
 */
public class PagesTest {

    @ClassRule
    public static final StandIn standIn = StandIn.licensed();

    @BeforeClass
    public static void store() {
        final UserService users = standIn.bean(UserService.class);
        users.add("key-alice", "question.created", 1, Level.BRONZE);
        users.add("key-alice", "answer.created", 12, Level.SILVER);
        users.add("key-alice", "answer.vote.created", 120, Level.GOLD);
        users.add("key-bob", "question.created", 10, Level.SILVER);
        users.add("key-carol", "question.created", 100, Level.GOLD);
        users.add("key-dave", "answer.get.voted", 3, Level.BRONZE);
        users.add("key-dave", "answer.accepted", 2, Level.BRONZE);
        final BadgeService badges = standIn.bean(BadgeService.class);
        // The flag is set on the stored object and written back with update. The overview and
        // ranking pages then leave this badge out, while the two admin lists keep it.
        final BadgeAO comments = badges.get("questions.comment.created");
        comments.setEnabled(false);
        badges.update(comments);
    }

    /**
     * The body goes in as the assertion message, so a failure prints the whole page.
     */
    private static String page(String user, String action) throws Exception {
        final StandIn.Answer page = standIn.get(user, "/plugins/badge/" + action);
        assertEquals(page.body, 200, page.status);
        assertFalse(page.body, page.body.contains("license has expired"));
        return page.body;
    }

    /** The cells of the table row with the given id, tags stripped. */
    private static List<String> row(String html, String id) {
        // Non-greedy with DOTALL, the match runs from the row's opening tag to its own </tr>
        // across line breaks; Pattern.quote keeps the dots in badge ids from matching any
        // character.
        final Matcher row = Pattern.compile("<tr id=\"" + Pattern.quote(id) + "\".*?</tr>", Pattern.DOTALL).matcher(html);
        assertTrue(id, row.find());
        final List<String> cells = new ArrayList<>();
        final Matcher cell = Pattern.compile("<td>(.*?)</td>", Pattern.DOTALL).matcher(row.group());
        while (cell.find()) {
            cells.add(cell.group(1).replaceAll("<[^>]*>", "").trim());
        }
        return cells;
    }

    @Test
    public void configurePluginListsAllBadgesByNameAndMarksTheRequestedOne() throws Exception {
        final String html = page("admin", "configurePlugin.action?badgeID=answer.created");
        assertTrue(html.indexOf("Commentator") < html.indexOf("Curious") && html.indexOf("Popular") < html.indexOf("Voter"));
        assertTrue(html.contains("<tr id=\"answer.created\" class=\"selected\">"));
        // The disabled badge still shows here, with its enabled column false beside thresholds 1,
        // 10 and 50.
        assertEquals(List.of("Commentator", "Commented on questions and answers.", "false", "1", "10", "50"),
                row(html, "questions.comment.created"));
    }

    @Test
    public void giveBadgesListsTheSameBadgesAndMarksTheRequestedOne() throws Exception {
        final String html = page("admin", "giveBadges.action?badgeId=answer.accepted");
        assertTrue(html.contains("<tr id=\"answer.accepted\" class=\"selected\">"));
        assertTrue(html.contains("Commentator"));
    }

    @Test
    public void overviewBadgesLeavesDisabledBadgesOut() throws Exception {
        final String html = page("alice", "overviewBadges.action");
        assertTrue(html.contains("Curious") && html.contains("/images/badges/default/neutral-badge.png"));
        assertFalse(html.contains("Commentator"));
    }

    @Test
    public void viewAllBadgesCountsHoldersPointsAndSharedRanks() throws Exception {
        // In question.created, alice holds bronze, bob silver, and carol's 100 reaches the gold
        // threshold 50 twice, so 1, 1 and 2 with a total of 4. With bronze 1, silver 2 and gold 3
        // points that is 1 + 2 + 2 * 3 = 9.
        final String html = page("alice", "viewAllBadges.action");
        // rank, name, bronze, silver, gold (one per gold threshold reached), total, points
        assertEquals(List.of("1", "Curious", "1", "1", "2", "4", "9"), row(html, "question.created"));
        // alice's 120 votes reach gold twice: 2 * 3 = 6 points, rank 2.
        assertEquals(List.of("2", "Voter", "0", "0", "2", "2", "6"), row(html, "answer.vote.created"));
        // ranked by points, as the rows are sorted: equal points share a rank whatever the totals
        assertEquals("4", row(html, "answer.get.voted").get(0));
        // dave holds one bronze in each of these two badges, 1 point each, so both come after
        // Helper's 2 and share rank 4.
        assertEquals("4", row(html, "answer.accepted").get(0));
        assertEquals(List.of("3", "Helper", "0", "1", "0", "1", "2"), row(html, "answer.created"));
        assertFalse(html.contains("Commentator"));
    }

    @Test
    public void viewEventsCountsRecordedEventsAndShowsTheRecordersState() throws Exception {
        assertTrue(page("admin", "viewEvents.action").contains("The event recorder is off."));
        // Enabling registers the listener with the host's publisher, so the two String events
        // below are recorded.
        standIn.bean(ConfluenceEventListener.class).enable();
        standIn.host.events().publish("an event");
        standIn.host.events().publish("an event");
        final String html = page("admin", "viewEvents.action");
        // Disabled right after the fetch and before the assertions, so a failing assertion does
        // not leave the shared listener recording.
        standIn.bean(ConfluenceEventListener.class).disable();
        assertTrue(html.contains("The event recorder is on."));
        // Each range table is cut from its id to its first </table>; both events are recent, so
        // all three list java.lang.String twice.
        for (String range : new String[] {"days-0", "days-7", "days-30"}) {
            final String table = html.substring(html.indexOf("id=\"" + range + "\""));
            assertTrue(range, table.substring(0, table.indexOf("</table>")).contains("<td>java.lang.String</td><td>2</td>"));
        }
    }

    @Test
    public void viewMyBadgesPanelTalliesAndOrdersTheUsersBadges() throws Exception {
        final String html = page("alice", "viewMyBadgesPanel.action");
        // alice has a bronze from question.created 1, a silver from answer.created 12, and two
        // golds from answer.vote.created 120 at 50 each.
        assertTrue(html, html.contains("<span id=\"bronze\">1</span>") && html.contains("<span id=\"silver\">1</span>")
                && html.contains("<span id=\"gold\">2</span>"));
        final int gold = html.indexOf("Voter &times;2");
        final int silver = html.indexOf("Helper");
        final int bronze = html.indexOf("Curious");
        // 0 < gold proves the gold entry is present, and the chain then proves silver and bronze
        // are too, in that order.
        assertTrue(html, 0 < gold && gold < silver && silver < bronze);
        // next level: gold 50 - (120 - 2 * 50); silver 50 - 12; bronze 10 - 1
        assertTrue(html.contains("Next level in 30") && html.contains("Next level in 38") && html.contains("Next level in 9"));
        // The username parameter shows another user's panel; Popular is one of dave's badges,
        // which alice lacks.
        assertTrue(page("alice", "viewMyBadgesPanel.action?username=dave").contains("Popular"));
    }

    @Test
    public void viewUserRankingShowsNoRankingBeforeTheJobRan() throws Exception {
        // No job has run on this host, and the bold page number is 1 although page 7 was asked
        // for.
        final String html = page("bob", "viewUserRanking.action?page=7");
        assertTrue(html.contains("Last updated: not yet executed"));
        assertTrue(html.contains("<strong>1</strong>"));
    }

    @Test
    public void everyPageShowsTheLicenceMessageWithoutALicence() throws Exception {
        try (StandIn unlicensed = new StandIn()) {
            for (String action : new String[] {"configurePlugin", "giveBadges", "overviewBadges", "viewAllBadges",
                    "viewEvents", "viewMyBadgesPanel", "viewUserRanking"}) {
                final StandIn.Answer page = unlicensed.get("admin", "/plugins/badge/" + action + ".action");
                assertEquals(action, 200, page.status);
                assertTrue(action, page.body.contains("license has expired"));
                assertFalse(action, page.body.contains("<table"));
            }
        }
    }
}
