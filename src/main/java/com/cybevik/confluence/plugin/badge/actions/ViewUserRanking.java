/*
 * Serves the user ranking page by choosing which page of the precomputed ranking table to show and
 * wrapping it, with the username and a page number starting at 1, in a UserRankingWithAO. An
 * explicit page request is honoured only when it falls between 1 and the last page, which comes
 * from a key-value entry. Otherwise the page that holds the requested user is used. Ranking rows
 * store their page counting from 0, and this class adds one for display. The last update time is
 * also read from a key-value entry and formatted in the viewer's locale.
 */
package com.cybevik.confluence.plugin.badge.actions;

import com.cybevik.confluence.plugin.badge.activeobjects.RankingAO;
import com.cybevik.confluence.plugin.badge.common.BaseAction;
import com.cybevik.confluence.plugin.badge.managers.LicenseManager;
import com.cybevik.confluence.plugin.badge.objects.dto.UserRankingWithAO;
import com.cybevik.confluence.plugin.badge.services.KeyValueService;
import com.cybevik.confluence.plugin.badge.services.RankingService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewUserRanking extends BaseAction {

    private static final long serialVersionUID = -5207465239041193996L;
    private static final Logger logger = LoggerFactory.getLogger(ViewUserRanking.class);
    /**
     * Injected through the setters below and must be set before any getter that uses it is called.
     */
    private RankingService rankingService;
    private LicenseManager licenseManager;
    private KeyValueService keyValueService;

    public void setRankingService(RankingService rankingService) {
        this.rankingService = rankingService;
    }

    public void setLicenseManager(LicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    public void setKeyValueService(KeyValueService keyValueService) {
        this.keyValueService = keyValueService;
    }
    
    public boolean checkLicense() {
        return this.licenseManager.checkLicense();
    }

    public UserRankingWithAO getUserRanking() {
        if (logger.isDebugEnabled())
            logger.debug("get user ranking: start..");

        final String username = getRequestedUsername();
        final int requestedPage = getRequestedPage();
        List<RankingAO> ranking;
        int page;

        // A missing page parameter arrives as 0 and fails this test, as does a page past the end.
        // For example, request 3 with last page 5 loads the rows stored with index 2.
        if (requestedPage > 0 && requestedPage <= getRankingTableLastPage()) {
            page = requestedPage;
            ranking = this.rankingService.getRankingByPage(page - 1);
        } else {
            // Fallback: load the rows for the requested user and show the page the first row
            // belongs to.
            ranking = this.rankingService.getRankingByUsername(username);
            // A first row stored on page 2 gives a displayed page of 3, and an empty result shows
            // page 1.
            page = ranking.size() > 0 ? ranking.get(0).getPage() + 1 : 1;
        }

        if (logger.isDebugEnabled()) {
            logger.debug(String.format("UserRanking: username='%s', page='%d'.", username, page));
            logger.debug("get user ranking: DONE.");
        }

        return new UserRankingWithAO(username, page, ranking);
    }

    public int getPaging() {
        return RankingService.PAGING;
    }

    public String getRankingTableLastUpdated() {
        // The stored value is read as epoch milliseconds, and 0 means the ranking has never been
        // computed, so a localized message is returned instead of a date.
        final long time = Long.parseLong(this.keyValueService.get("ranking.table.last.updated"));
        if (time == 0L)
            return getI18n().getText("badges.not.yet.executed");
        final Date date = new Date(time);
        // A new formatter is built on each call, using the locale of the logged-in user.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEEE d MMMMM yyyy HH:mm:ss",
                getLocaleManager().getLocale(getAuthenticatedUser()));
        return dateFormat.format(date);
    }
    
    public int getRankingTableLastPage() {
        // The stored value is the highest page index counting from 0, so adding one gives the
        // number of the last page as displayed. Stored 4 gives 5, the upper bound checked in
        // getUserRanking.
        return Integer.parseInt(this.keyValueService.get("ranking.table.last.page")) + 1;
    }
}
