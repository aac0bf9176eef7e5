/*
 * Runs the scheduled ranking: it takes every user from ConfluenceUserSource, all stored badge
 * counts and the badges by id, has RankingService rank them in pages of RankingService.PAGING,
 * saves the rows, and then writes the run time and the last page number through KeyValueService.
 * The two keys are written only after saveRanking returns, so if ranking or saving throws they
 * keep the values of the previous run. The runner holds only its injected services and keeps no
 * state between runs.
 */
package com.cybevik.confluence.plugin.badge.jobs;

import com.cybevik.confluence.plugin.badge.objects.dto.RankingRow;
import com.cybevik.confluence.plugin.badge.services.BadgeService;
import com.cybevik.confluence.plugin.badge.services.KeyValueService;
import com.cybevik.confluence.plugin.badge.services.RankingService;
import com.cybevik.confluence.plugin.badge.services.UserService;
import com.cybevik.confluence.plugin.badge.services.impl.ConfluenceUserSource;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.scheduler.JobRunner;
import com.atlassian.scheduler.JobRunnerRequest;
import com.atlassian.scheduler.JobRunnerResponse;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The scheduled ranking job (job-config "rankingJob" in atlassian-plugin.xml): calculates and stores the
 * user ranking, then the time of the run and the last page, which ViewUserRanking reads.
 */
@Named
public class RankingJobRunner implements JobRunner {

    private final UserAccessor userAccessor;
    private final SettingsManager settingsManager;
    private final UserService userService;
    private final BadgeService badgeService;
    private final RankingService rankingService;
    private final KeyValueService keyValueService;

    @Inject
    public RankingJobRunner(@ConfluenceImport final UserAccessor userAccessor,
                            @ConfluenceImport final SettingsManager settingsManager,
                            final UserService userService,
                            final BadgeService badgeService,
                            final RankingService rankingService,
                            final KeyValueService keyValueService) {
        this.userAccessor = userAccessor;
        this.settingsManager = settingsManager;
        this.userService = userService;
        this.badgeService = badgeService;
        this.rankingService = rankingService;
        this.keyValueService = keyValueService;
    }

    @Override
    public JobRunnerResponse runJob(final JobRunnerRequest request) {
        // The user list comes from the user source, not from the stored counts, so users without
        // any badge are ranked too.
        final List<RankingRow> ranking = rankingService.calculateRanking(
                ConfluenceUserSource.get(userAccessor, settingsManager, userService).getAll(),
                userService.all(), badgeService.allAsMap(), RankingService.PAGING);
        rankingService.saveRanking(ranking);
        keyValueService.put("ranking.table.last.updated", String.valueOf(System.currentTimeMillis()));
        // The last row's page is the last page, as rows come in rank order; an empty ranking
        // stores 0. With 30 rows at 20 per page, the last row is on page 1, pages counting from 0.
        keyValueService.put("ranking.table.last.page",
                String.valueOf(ranking.isEmpty() ? 0 : ranking.get(ranking.size() - 1).getPage()));
        return JobRunnerResponse.success(String.format("%d users ranked.", ranking.size()));
    }
}
