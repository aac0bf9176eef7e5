/*
 * Declares computing a user ranking from Confluence users, stored user records and badges, and
 * saving and reading the stored ranking whole, by page, by user key or name, or as one user's
 * rank.
 */
package com.cybevik.confluence.plugin.badge.services;

import com.cybevik.confluence.plugin.badge.activeobjects.BadgeAO;
import com.cybevik.confluence.plugin.badge.activeobjects.RankingAO;
import com.cybevik.confluence.plugin.badge.activeobjects.UserAO;
import com.cybevik.confluence.plugin.badge.objects.dto.RankingRow;
import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.List;
import java.util.Map;

public interface RankingService
{
    /**
     * Rows per page of the stored ranking, the page size ViewUserRanking shows.
     */
    int PAGING = 20;

    List<RankingRow> calculateRanking(final Map<String, ConfluenceUser> allUsers, final List<UserAO> userAOs, final Map<String, BadgeAO> badgeAOs, final int paging);

    @Transactional
    void saveRanking(final List<RankingRow> ranking);

    @Transactional
    List<RankingAO> getRanking();

    @Transactional
    List<RankingAO> getRankingByPage(final int page);

    @Transactional
    List<RankingAO> getRankingByUserKey(final String userKey);

    @Transactional
    List<RankingAO> getRankingByUsername(final String username);

    @Transactional
    int getRank(final String userKey);
}
