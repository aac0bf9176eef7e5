/*
 * Backs a plugin configuration page by exposing the license check, the badgeID request parameter
 * and a list of every stored badge, enabled or not. Each badge is wrapped as a Badge object with
 * its name and description in the action's locale. The services are set through setters before any
 * getter runs, and each getter reads fresh data from the service or the request on every call.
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

public class ConfigurePlugin extends BaseAction{

    private static final long serialVersionUID = -5327488987772060838L;
    
    private static final Logger logger = LoggerFactory.getLogger(ConfigurePlugin.class);
    private BadgeService badgeService;
    private LicenseManager licenseManager;
    
    public void setBadgeService(BadgeService badgeService) {
    	this.badgeService = badgeService;
    }
    
    public void setLicenseManager(LicenseManager licenseManager) {
    	this.licenseManager = licenseManager;
    }
    
    /*
     * Verify plugin's license.
     */
    public boolean checkLicense() {
    	// Delegates wholly to the license manager, and the result is not cached.
    	return licenseManager.checkLicense();
    }

    public String getBadgeID() {
        String badgeID = ServletActionContext.getRequest().getParameter("badgeID");
        if (logger.isDebugEnabled()) {
            logger.debug("BadgeId Parameter: '{}'.", badgeID);
        }
        // An absent parameter becomes the four-letter string "null", so callers always receive a
        // non-null value and must compare against that text rather than against null.
        if (badgeID == null) {
            return "null";
        }
        return badgeID;
    }
    
    public List<Badge> getBadges() {
    	List<Badge> result = new ArrayList<Badge>();
    	
    	List<BadgeAO> badgeAOs = badgeService.all();	
    	if (logger.isDebugEnabled()) {
    		logger.debug("BadgeAOs List size: '{}'.", badgeAOs.size());
    	}
    		
    	for (BadgeAO badgeAO : badgeAOs) {
    		// Name and description are looked up separately by badge ID in the action's locale,
    		// which costs two service calls per badge.
    		String name = badgeService.getName(badgeAO.getID(), getLocale());
    		String desc = badgeService.getDesc(badgeAO.getID(), getLocale());
    		result.add(new Badge(badgeAO, name, desc));
    		if (logger.isDebugEnabled()) {
    			logger.debug("Badge added to badges list: '{}'.", BadgeUtils.badgeAOToString(badgeAO, name, desc));
    		}
    	}
    		
    	logger.debug("Badges List size: '{}'.", result.size());
    	// Sorting after the loop discards the service's order, so the result is ordered by the
    	// localized name.
    	Collections.sort(result, Comparator.comparing(Badge::getName));
    	   	
    	return result;
    	
    }
        
}
