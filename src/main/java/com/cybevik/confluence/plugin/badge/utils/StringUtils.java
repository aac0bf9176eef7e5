/*
 * Text helpers: a counter stored as a decimal string is incremented, a word gets an upper-case
 * first letter, and user and ranking records are formatted as text.
 */
package com.cybevik.confluence.plugin.badge.utils;

import com.cybevik.confluence.plugin.badge.activeobjects.RankingAO;
import com.cybevik.confluence.plugin.badge.activeobjects.UserAO;

public final class StringUtils {
		 	
	private StringUtils() {
		throw new IllegalStateException("utility class.");
	}	
	
	/**
	 * Null starts the counter and gives "1", and "4" gives "5". Text that is not an int makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public static String checkNullAndIncrement(String value) {		
		
        int result;
		
        if (value == null) {
        	result =  1;
        } else {
        	result = Integer.parseInt(value) + 1;
        }
        
        return String.valueOf(result);
	}
	
	/**
	 * "gold" becomes "Gold". An empty string makes substring(0, 1) throw
	 * StringIndexOutOfBoundsException, and null throws NullPointerException.
	 */
	public static String capitalizeFirstLetter(String value) {
	    return value.substring(0, 1).toUpperCase() + value.substring(1);
	}
	
	public static String userAoToString(UserAO userAO) {
		return String.format("[UserKey: '%s', BadgeId: '%s', Count: '%d', Level: '%s', Time: '%d']",   
		userAO.getUserKey(), userAO.getBadgeID(), 
				userAO.getCount(), userAO.getLevel(), userAO.getTime());
	}
	
	public static String rankingAOToString(RankingAO rankingAO) {
		return String.format("[userKey: '%s', userName: '%s', userFullName: '%s', userProfilePicture: '%s', rank: '%d', bronzeBadges : '%d', silverBadges: '%d', goldBadges: '%d', total: '%d', points: '%d']",   
		rankingAO.getUserKey(), rankingAO.getUserName(), rankingAO.getUserFullName(), 
		rankingAO.getUserProfilePicture(), rankingAO.getRank(), rankingAO.getBronzeBadges(), 
		rankingAO.getSilverBadges(), rankingAO.getGoldBadges(), rankingAO.getTotal(), rankingAO.getPoints());
	}		
	
}
