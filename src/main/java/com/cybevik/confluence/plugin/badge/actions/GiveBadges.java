/*
 * Supplies a badge-granting page with the license check, the badgeId request parameter and every
 * stored badge, including disabled ones. The badges come back as a name-sorted list of Badge
 * objects localized to the action's locale. Collaborators arrive through setters and must be set
 * before the getters run, and nothing is cached between calls.
 */
package com.cybevik.confluence.plugin.badge.actions;

import com.cybevik.confluence.plugin.badge.activeobjects.BadgeAO;
import com.cybevik.confluence.plugin.badge.common.BaseAction;
import com.cybevik.confluence.plugin.badge.managers.LicenseManager;
import com.cybevik.confluence.plugin.badge.objects.dto.Badge;
import com.cybevik.confluence.plugin.badge.services.BadgeService;
import com.cybevik.confluence.plugin.badge.utils.BadgeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GiveBadges extends BaseAction {

	private static final long serialVersionUID = -451697595532327538L;
	
	private static final Logger logger = LoggerFactory.getLogger(GiveBadges.class);
	private LicenseManager licenseManager;
	private BadgeService badgeService;
	
	public void setLicenseManager(LicenseManager licenseManager) {
    	this.licenseManager = licenseManager;
    }
	
	public void setBadgeService(BadgeService badgeService) {
    	this.badgeService = badgeService;
    }
	
	/*
     * Verify plugin's license.
     */
    public boolean checkLicense() {
    	// Each call asks the license manager again.
    	return licenseManager.checkLicense();
    }
	
	    
    public List<Badge> getBadges() {
    	List<Badge> result = new ArrayList<Badge>();
    	
    	List<BadgeAO> badgeAOs = badgeService.all();	
    	if (logger.isDebugEnabled()) {
    		logger.debug("BadgeAOs List size: '{}'.", badgeAOs.size());
    	}
    		
    	for (BadgeAO badgeAO : badgeAOs) {
    		// Each badge costs two lookups, one for its name and one for its description, both
    		// keyed by badge ID and locale.
    		String name = badgeService.getName(badgeAO.getID(), getLocale());
    		String desc = badgeService.getDesc(badgeAO.getID(), getLocale());
    		result.add(new Badge(badgeAO, name, desc));
    		if (logger.isDebugEnabled()) {
    			logger.debug("Badge added to badges list: '{}'.", BadgeUtils.badgeAOToString(badgeAO, name, desc));
    		}
    	}
    	
    	if (logger.isDebugEnabled()) {
    		logger.debug("Badges List size: '{}'.", result.size());
    	}
    	
    	// Ordering is by localized name, so a user with another locale may see the same badges in
    	// a different order.
    	Collections.sort(result, Comparator.comparing(Badge::getName));
    	
    	return result;
    	
    }
    
    public String getBadgeId() {
        // Reads the camel-case parameter badgeId, and a missing one yields the text "null" rather
        // than a null reference.
        String badgeId = ServletActionContext.getRequest().getParameter("badgeId");
        if (logger.isDebugEnabled()) {
            logger.debug("BadgeId Parameter: '{}'.", badgeId);
        }
        if (badgeId == null) {
            return "null";
        }
        return badgeId;
    }
    
    
}
