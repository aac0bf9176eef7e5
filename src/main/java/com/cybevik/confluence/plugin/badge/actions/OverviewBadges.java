/*
 * Builds the list shown on a badge overview page, turning each enabled badge into a
 * MyBadgesPanelBadge with its localized name, description and neutral image. The resulting list is
 * sorted by name. The badge service and license manager are injected through setters before use.
 */
package com.cybevik.confluence.plugin.badge.actions;

import com.cybevik.confluence.plugin.badge.activeobjects.BadgeAO;
import com.cybevik.confluence.plugin.badge.common.BaseAction;
import com.cybevik.confluence.plugin.badge.managers.LicenseManager;
import com.cybevik.confluence.plugin.badge.objects.dto.MyBadgesPanelBadge;
import com.cybevik.confluence.plugin.badge.services.BadgeService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverviewBadges extends BaseAction {

	private static final long serialVersionUID = 4598631979798268739L;
	
	private static final Logger logger = LoggerFactory.getLogger(OverviewBadges.class);

	private BadgeService badgeService;
	private LicenseManager licenseManager;
	
	public void setBadgeService(BadgeService badgeService) {
        this.badgeService = badgeService;
    }
	
	public void setLicenseManager(LicenseManager licenseManager) {
    	this.licenseManager = licenseManager;
    }
	
	public boolean checkLicense() {
    	return licenseManager.checkLicense();
    } 
 
	
	public List<MyBadgesPanelBadge> getBadges() {
		
		List<MyBadgesPanelBadge> result = new ArrayList<MyBadgesPanelBadge>();		
		if (logger.isDebugEnabled()) {
			logger.debug("Result list size: '{}'.", result.size());
		}
		
		List<BadgeAO> badgeAOs = badgeService.all();
		
		for (BadgeAO badgeAO : badgeAOs) {			
			// Disabled badges are left out entirely, unlike ConfigurePlugin and GiveBadges, which
			// list every badge.
			if (!badgeAO.getEnabled())
				continue;
			
			String id = badgeAO.getID();
			Locale locale = getLocale();
			
			MyBadgesPanelBadge badge = new MyBadgesPanelBadge();
			badge.setName(badgeService.getName(id, locale));
			badge.setDescription(badgeService.getDesc(id, locale));
			// The neutral image is used rather than a bronze, silver or gold one, since no user
			// level is involved here.
			badge.setImage(badgeAO.getNeutralImage());
			result.add(badge);
			
			if (logger.isDebugEnabled()) {
				logger.debug("Badge added to resut list: '{}'.", badge.toString());
			}
		}    	
    		
		if (logger.isDebugEnabled()) {
    		logger.debug("Result list size: '{}'.", result.size());
    	}
    	
    	// Sorts in place by the name set above, so the order follows the viewer's locale.
    	Collections.sort(result, Comparator.comparing(MyBadgesPanelBadge::getName));   
		
		return result;		
	}
	
}
