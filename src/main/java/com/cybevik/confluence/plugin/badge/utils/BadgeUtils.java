/*
 * Maps a badge's activity count to a medal level using its bronze, silver and gold thresholds, and
 * checkLevelUp compares the levels of an old and a new count to decide whether progress should be
 * reported. Both calculateLevel overloads apply the same rule, one to the stored record and one to
 * the JSON object. The other helpers build per-badge key names, weight medal counts into points
 * and format a stored badge as text.
 */
package com.cybevik.confluence.plugin.badge.utils;

import com.cybevik.confluence.plugin.badge.activeobjects.BadgeAO;
import com.cybevik.confluence.plugin.badge.enums.Level;
import com.cybevik.confluence.plugin.badge.objects.json.Badge;

public final class BadgeUtils {

	private BadgeUtils() throws IllegalAccessException {
		throw new IllegalAccessException("utility class.");
	}
	
	/**
	 * Thresholds act as ascending lower bounds: with bronze 1, silver 5 and gold 10, a count of 0
	 * gives NONE, 7 gives SILVER, and any count of 10 or more gives GOLD.
	 */
	public static Level calculateLevel(BadgeAO badgeAO, int count) {
		
    	if (count < badgeAO.getThresholdBronze()) {
    		return Level.NONE;
    	} else if (badgeAO.getThresholdBronze() <= count && count < badgeAO.getThresholdSilver()) {
       		return Level.BRONZE;    		
    	} else if (badgeAO.getThresholdSilver() <= count && count < badgeAO.getThresholdGold()) {
    		return Level.SILVER;
    	} else {
    		return Level.GOLD;
    	}
		
	}
	
	public static Level calculateLevel(Badge badge, int count) {
		
		final int bronze = badge.getThresholdBronze();		
		if (count < bronze) {
    		return Level.NONE;
    	}
		
		final int silver = badge.getThresholdSilver();
		if (bronze <= count && count < silver) {
       		return Level.BRONZE;    		
    	} 
		
		final int gold = badge.getThresholdGold();
		if (silver <= count && count < gold) {
    		return Level.SILVER;
    	}
		
		return Level.GOLD;
		
	}
	
	
	

	public static boolean checkLevelUp(BadgeAO badgeAO, int oldCount, int newCount) {
		
		if ((oldCount == newCount) || (oldCount < 0) || (newCount < 1)) {
			return false;
		} else {

			boolean result = false;			
			
	    	// Both counts are classified against the same badge, and any difference in level sets
	    	// the result to true, including a drop.
	    	Level oldLevel = BadgeUtils.calculateLevel(badgeAO, oldCount);
	    	Level newLevel = BadgeUtils.calculateLevel(badgeAO, newCount);
	    	
	    	/* Every level up will be noted */
	    	if (oldLevel != newLevel) { 
	    		result = true;
	    	}

	    	/* check for personal level up in golden badges */
	    	if (oldLevel == Level.GOLD && newLevel == Level.GOLD) {
	    		
	    		// Within GOLD, each further multiple of the gold threshold counts as a level up.
	    		// With gold 10, going from 19 to 20 gives quotients 1 and 2 and returns true,
	    		// while going from 20 to 25 gives 2 and 2.
	    		int quotientOldCount = oldCount / badgeAO.getThresholdGold();
	    		int quotientNewCount = newCount / badgeAO.getThresholdGold();
	    		
	    		if (quotientOldCount < quotientNewCount) {
	    			return true;
	    		}
	    	}
		    		    
	    	return result;
        }			    	
		
		
	}

	
	/**
	 * For the id "b" this yields "b.name", and getKeyDesc yields "b.desc".
	 */
	public static String getKeyName(String badgeId) {
		return String.format("%s.%s", badgeId, "name");
	}
	
	public static String getKeyDesc(String badgeId) {
		return String.format("%s.%s", badgeId, "desc");
	}	
	
	/**
	 * Weights are 1, 2 and 3 per medal, so 2 bronze, 1 silver and 1 gold give 2 + 2 + 3 = 7
	 * points.
	 */
	public static int calculatePoints(int bronze, int silver, int gold) {
		return (1 * bronze) + (2 * silver) + (3 * gold);
	}
	
	
	
	public static String badgeAOToString(BadgeAO badgeAO) {
		return String.format("[Id: '%s', ThresholdBronze: '%d', ThresholdSilver: '%d', ThresholdGold: '%d', BronzeImage: '%s', SilverImage : '%s', GoldImage: '%s', NeutralImage: '%s']",   
		badgeAO.getID(), badgeAO.getThresholdBronze(), badgeAO.getThresholdSilver(), 
		badgeAO.getThresholdGold(), badgeAO.getBronzeImage(), badgeAO.getSilverImage(), badgeAO.getGoldImage(), 
		badgeAO.getNeutralImage());
	}	
	
	public static String badgeAOToString(BadgeAO badgeAO, String name, String description) {
		return String.format("[Id: '%s', Name: '%s', Description: '%s', ThresholdBronze: '%d', ThresholdSilver: '%d', ThresholdGold: '%d', BronzeImage: '%s', SilverImage : '%s', GoldImage: '%s', NeutralImage: '%s']",   
		badgeAO.getID(), name, description,
		badgeAO.getThresholdBronze(), badgeAO.getThresholdSilver(), 
		badgeAO.getThresholdGold(), badgeAO.getBronzeImage(), badgeAO.getSilverImage(), badgeAO.getGoldImage(), 
		badgeAO.getNeutralImage());
	}	
	
}
