/*
 * Assembles the badge panel for one user: the one named by the username request parameter, or else
 * the logged-in user. loadMyBadges gathers the user's badge records and asks RankingService for
 * the rank. It then builds a sorted list of all held badges and a list of at most four recent
 * ones, and tallies the bronze, silver and gold totals. Badges whose definition is disabled are
 * left out of every list and tally. Dependencies come in through the injected constructor, and
 * further getters supply the base URL and whether the current request is for the questions page.
 */
package com.cybevik.confluence.plugin.badge.actions;

import com.cybevik.confluence.plugin.badge.activeobjects.BadgeAO;
import com.cybevik.confluence.plugin.badge.activeobjects.UserAO;
import com.cybevik.confluence.plugin.badge.common.BaseAction;
import com.cybevik.confluence.plugin.badge.enums.Level;
import com.cybevik.confluence.plugin.badge.managers.LicenseManager;
import com.cybevik.confluence.plugin.badge.objects.dto.MyBadgesPanel;
import com.cybevik.confluence.plugin.badge.objects.dto.MyBadgesPanelBadge;
import com.cybevik.confluence.plugin.badge.services.BadgeService;
import com.cybevik.confluence.plugin.badge.services.RankingService;
import com.cybevik.confluence.plugin.badge.services.UserService;
import com.cybevik.confluence.plugin.badge.utils.StringUtils;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class ViewMyBadgesPanel extends BaseAction {

    private static final long serialVersionUID = -6282107975443114007L;
    
    private static final Logger logger = LoggerFactory.getLogger(ViewMyBadgesPanel.class);

    /**
     * Passed to recentByUser, but disabled badges are dropped afterwards, so the recent list can
     * hold fewer than four.
     */
    private static final int RECENT_BADGES_LIMIT = 4;

    private static final String QUESTION_PAGE = "/cq/questions.action";
    
    private final BadgeService badgeService;
    private final UserService userService;
    private final UserAccessor userAccessor;
    private final LocaleManager localeManager;
    private final LicenseManager licenseManager;
    private final RankingService rankingService;
    @ComponentImport private final SettingsManager settingsManager;
    
    
    
    @Inject
    public ViewMyBadgesPanel(BadgeService badgeService, UserService userService, UserAccessor userAccessor, LocaleManager localeManager, LicenseManager licenseManager, RankingService rankingService, SettingsManager settingsManager){
        this.badgeService = badgeService;
        this.userService = userService;
        this.userAccessor = userAccessor;
        this.localeManager = localeManager;
        this.licenseManager = licenseManager;
    	this.rankingService = rankingService;
    	this.settingsManager = settingsManager;   	
    }
    
    public BadgeService getBadgeService(){
		return badgeService;
	}
    
    public UserService getUserService(){
    	return userService;
    }
    
    public boolean checkLicense() {
    	return licenseManager.checkLicense();
    }
    
    public MyBadgesPanel loadMyBadges(){
        if (logger.isDebugEnabled()) {
            logger.debug("loadMyBadges: start..");
        }

        MyBadgesPanel myBadgesPanel = new MyBadgesPanel();

        // getUserKey reads the request again on each call, and it is called three times here, each
        // time resolving the same parameter and logged-in user.
        List<UserAO> userAOS = userService.allByUser(getUserKey());
        
        if (logger.isDebugEnabled()) {
        	logger.debug(String.format("List UserAOS size: %d.", userAOS.size()));
        }

        myBadgesPanel.setRank(rankingService.getRank(getUserKey()));
        myBadgesPanel.setBadges(sortBadges(getMyBadgesPanelBadgeList(userAOS)));
        // Recent badges keep the order that recentByUser returns; only the full list goes through
        // sortBadges.
        myBadgesPanel.setRecentBadges(getMyBadgesPanelBadgeList(userService.recentByUser(getUserKey(), RECENT_BADGES_LIMIT)));
        
        // Each record fetches its badge a second time here, since the list builder above does not
        // share the badges it loaded.
        for (UserAO userAO : userAOS) {
            BadgeAO badgeAO = badgeService.get(userAO.getBadgeID());

            if (!badgeAO.getEnabled()) {
                continue;
            }
            
            calculate(badgeAO, userAO, myBadgesPanel);
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("MyBadgesPanel: %s.", myBadgesPanel.toString()));
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug("loadMyBadges: DONE.");
        }

        return myBadgesPanel;
    }

    /**
     * Bronze and silver records add one each, while a gold record adds its count divided by the
     * gold threshold, so count 23 with threshold 10 adds 2. The panel is changed in place, so
     * totals accumulate across calls.
     */
    private static void calculate(BadgeAO badgeAO, UserAO userAO, MyBadgesPanel myBadgesPanel){
        switch (userAO.getLevel()){
            case BRONZE:
                myBadgesPanel.incrementBronze();
                break;
            case SILVER:
                myBadgesPanel.incrementSilver();
                break;
            case GOLD:
                myBadgesPanel.setGold(myBadgesPanel.getGold() + (userAO.getCount() / badgeAO.getThresholdGold()));
                break;
            default:
                if (logger.isDebugEnabled()) {
                    logger.error(String.format("unknown level: '%s'.", userAO.getLevel()));
                }
                break;
        }
    }

    /**
     * Turns user badge records into display badges, one per record whose badge is enabled,
     * carrying the image and progress for the record's level.
     */
    private List<MyBadgesPanelBadge> getMyBadgesPanelBadgeList(List<UserAO> userAOS){
        List<MyBadgesPanelBadge> result = new ArrayList<MyBadgesPanelBadge>();

        for (UserAO userAO : userAOS) {

            if (logger.isDebugEnabled()) {
            	logger.debug("UserAOS. Index '{}': '{}'.", userAOS.indexOf(userAO), StringUtils.userAoToString(userAO));
            }

            BadgeAO badgeAO = badgeService.get(userAO.getBadgeID());

            if (!badgeAO.getEnabled()) {
                continue;
            }

            // The locale is the logged-in viewer's, not that of the user whose panel is shown, so
            // names follow the viewer's language.
            Locale locale = localeManager.getLocale(AuthenticatedUserThreadLocal.get());

            String name = StringUtils.capitalizeFirstLetter(badgeService.getName(badgeAO.getID(), locale));           
            String desc = badgeService.getDesc(badgeAO.getID(), locale);
            // The constructor defaults stay as they are for any level outside the three cases
            // below.
            MyBadgesPanelBadge badge = new MyBadgesPanelBadge(name, "", desc, 1, 0, Level.NONE);            

            switch (userAO.getLevel()){
                case BRONZE:
                    badge.setImage(badgeAO.getBronzeImage());
                    // At bronze, next is the count still needed to reach the silver threshold; at
                    // silver, next is the count still needed to reach gold.
                    badge.setNext(badgeAO.getThresholdSilver() - userAO.getCount());
                    badge.setLevel(Level.BRONZE);
                    break;
                case SILVER:
                    badge.setImage(badgeAO.getSilverImage());
                    badge.setNext(badgeAO.getThresholdGold() - userAO.getCount());
                    badge.setLevel(Level.SILVER);
                    break;
                case GOLD:
                    badge.setImage(badgeAO.getGoldImage());
                    badge.setCount(userAO.getCount() / badgeAO.getThresholdGold());
                    // At gold, count becomes the number of whole gold multiples and next is the
                    // distance to the following multiple: threshold 10 and count 23 give count 2
                    // and next 10 - (23 - 20) = 7.
                    badge.setNext(badgeAO.getThresholdGold() - (userAO.getCount() - badge.getCount() * badgeAO.getThresholdGold()));
                    badge.setLevel(Level.GOLD);
                    break;
                default:
                    break;
            }

            result.add(badge);

            if (logger.isDebugEnabled()) {
                logger.debug("Badge added to result: '{}'.", badge.toString());
            }
        }
        return result;
    }
    
    /**
     * Sorts the given list in place and returns it, ordered by later-declared Level constants
     * first, then higher count, then smaller next, then name.
     */
    private static List<MyBadgesPanelBadge> sortBadges(List<MyBadgesPanelBadge> badges){        
    	Collections.sort(badges, 
    			Comparator.comparing(MyBadgesPanelBadge::getLevel, Comparator.reverseOrder())    	
    				.thenComparing(Comparator.comparingInt(MyBadgesPanelBadge::getCount)
    				.reversed())
    				.thenComparing(MyBadgesPanelBadge::getNext)
    				.thenComparing(MyBadgesPanelBadge::getName)); 

        return badges;
    }

    /**
     * Falls back to the logged-in user's key both when no username parameter is sent and when no
     * user has that name, so an unknown name shows the viewer's own panel.
     */
    public String getUserKey(){
        String username = ServletActionContext.getRequest().getParameter("username");
        String userKey;
        if (username == null){
            if (logger.isDebugEnabled()) {
                logger.debug("Username parameter not present.");
            }
            userKey = AuthenticatedUserThreadLocal.get().getKey().getStringValue();
        }else {
            if (logger.isDebugEnabled()) {
                logger.debug("Username parameter present.");
            }
            ConfluenceUser user = userAccessor.getUserByName(username);
            if (user == null){
                if (logger.isDebugEnabled()) {
                    logger.debug("Username '{}' not found.", username);
                }
                userKey = AuthenticatedUserThreadLocal.get().getKey().getStringValue();
            }else {
                userKey = user.getKey().getStringValue();
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Username: '{}', UserKey: '{}'.", username, userKey);
        }

        return userKey;
    }
    
	public String getContextPath() {
		// Despite the method's name, this returns the base URL configured in the global settings,
		// not the servlet context path.
		String contextPath = settingsManager.getGlobalSettings().getBaseUrl();
		
		if (logger.isDebugEnabled()) {
	    	logger.debug("ContextPath: '{}'.", contextPath);
	    }
		
		return contextPath;
	}
	
	public boolean onQuestionsPage() {
		// Matches only when the servlet path equals the questions path exactly.
		return getCurrentRequest().getServletPath().equals(QUESTION_PAGE);
	}
    
}
