/*
 * Produces a leaderboard with one AllBadgesRow per enabled badge, counting how often users hold it
 * at bronze, silver and gold, then adding totals, points, descending order and shared ranks.
 * getAllBadges works in three passes. It first builds zeroed rows keyed by badge ID, then walks
 * every user-badge record to update the matching row, then computes totals and points before
 * sorting and ranking. The badge map fetched at the start is reused in the second pass to check
 * enablement and gold thresholds.
 */
package com.cybevik.confluence.plugin.badge.actions;

import com.cybevik.confluence.plugin.badge.activeobjects.BadgeAO;
import com.cybevik.confluence.plugin.badge.activeobjects.UserAO;
import com.cybevik.confluence.plugin.badge.common.BaseAction;
import com.cybevik.confluence.plugin.badge.managers.LicenseManager;
import com.cybevik.confluence.plugin.badge.objects.dto.AllBadgesRow;
import com.cybevik.confluence.plugin.badge.services.BadgeService;
import com.cybevik.confluence.plugin.badge.services.UserService;
import com.cybevik.confluence.plugin.badge.utils.BadgeUtils;
import com.cybevik.confluence.plugin.badge.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewAllBadges extends BaseAction{

    private static final long serialVersionUID = 4221810680349593522L;

    private static final Logger logger = LoggerFactory.getLogger(ViewAllBadges.class);

    private BadgeService badgeService;
    private UserService userService;
    private LicenseManager licenseManager;
    
    public void setBadgeService(BadgeService badgeService) {
        this.badgeService = badgeService;
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }
    
    public void setLicenseManager(LicenseManager licenseManager) {
    	this.licenseManager = licenseManager;
    }
    
    //Verify plugin's license.
    public boolean checkLicense() {
    	return licenseManager.checkLicense();
    }   
    
    public List<AllBadgesRow> getAllBadges(){       
        if (logger.isDebugEnabled()) {
            logger.debug("getAllBadges(): start..");
        }

        // The map is keyed by badge ID, so each user record can find its badge without another
        // service call.
        Map<String, BadgeAO> badges = badgeService.allAsMap();

        Map<String, AllBadgesRow> rows = new HashMap<String, AllBadgesRow>();
        for(BadgeAO badgeAO : badges.values()) {
        	
			if (!badgeAO.getEnabled())
				continue;
        	
            // The name is capitalized for display and the numeric fields start at zero, so a badge
            // that nobody holds still gets a row.
            rows.put(badgeAO.getID(), new AllBadgesRow(0, badgeAO.getID(), badgeAO.getNeutralImage(), StringUtils.capitalizeFirstLetter(badgeService.getName(badgeAO.getID(), getLocale())), 0, 0, 0, 0));
            if (logger.isDebugEnabled()) {
                logger.debug("New row created: '{}'", rows.get(badgeAO.getID()).toString());
            }
        }
        
        List<UserAO> userBadges = userService.all();
        for (UserAO userAO : userBadges) {
            final BadgeAO badgeAO = badges.get(userAO.getBadgeID());
        	
			// Records whose badge is disabled are skipped here as well, since the first pass
			// created no row for them.
			if (!badgeAO.getEnabled())
				continue;
            
            AllBadgesRow row = rows.get(userAO.getBadgeID());
            
            // Bronze and silver add one per user record, while gold adds how many whole multiples
            // of the gold threshold the user's count reaches; with threshold 10 and count 25, that
            // adds 2.
            switch (userAO.getLevel()){
                case BRONZE:
                    row.incrementBronzeBadges();
                    break;
                case SILVER:
                    row.incrementSilverBadges();
                    break;
                case GOLD:
                	row.setGoldBadges(row.getGoldBadges() + userAO.getCount() / badgeAO.getThresholdGold());
                    break;
            }
            // The row is the same object already in the map, so this put only re-stores it.
            rows.put(userAO.getBadgeID(), row);

            if (logger.isDebugEnabled()) {
                logger.debug("Row updated: '{}'.", row.toString());
            }
        }

        List<AllBadgesRow> result = new ArrayList<AllBadgesRow>(rows.values());

        if (logger.isDebugEnabled()) {
            logger.debug("Result list size: '{}'.", result.size());
        }
        
        for (AllBadgesRow row : result) {
            // Totals and points are set only after all user records are counted, because both
            // depend on the final bronze, silver and gold figures.
            row.calculateTotal();
            row.setPoints(BadgeUtils.calculatePoints(row.getBronzeBadges(), row.getSilverBadges(), row.getGoldBadges()));
            
            if (logger.isDebugEnabled()) {
                logger.debug("Points for badge '{}': '{}'.", row.getBadgeID(), row.getPoints());
            }
        }
        
        // Sorting ascending and then reversing gives descending points, and rows with equal points
        // end up in the reverse of their stable-sort order, which comes from the HashMap's
        // iteration order.
        Collections.sort(result, Comparator.comparing(AllBadgesRow::getPoints));
        Collections.reverse(result);
        
        // Rows with the same points as the previous row share its rank
        int rank = 1;
        // -1 marks "no previous row" and assumes points are never negative. Ranks increase by one
        // per change, so points 9, 9, 4 give ranks 1, 1, 2.
        int prePoints = -1;
        for (AllBadgesRow row : result) {
            if (prePoints == row.getPoints()) {
                row.setRank(rank);
                prePoints = row.getPoints();
            } else if (prePoints == -1) {
            	row.setRank(rank);
            	prePoints = row.getPoints();
            } else {    
                rank++;
               	row.setRank(rank);
            	prePoints = row.getPoints();
            }
            
            if (logger.isDebugEnabled()) {
                logger.debug("Rank for badge '{}': '{}'.", row.getBadgeID(), row.getRank());
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("getAllBadges(): DONE.");
        }

        return result;
    }

}
