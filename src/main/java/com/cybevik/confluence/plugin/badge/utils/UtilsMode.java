/*
 * Decides once, while the class is initialised, whether the plugin runs in developer mode by
 * reading the key mode from the badgeplugin resource bundle, then caches the answer for
 * isDeveloper.
 */
package com.cybevik.confluence.plugin.badge.utils;

import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UtilsMode {

	private static final Logger logger = LoggerFactory.getLogger(UtilsMode.class);
	            
    private static final String PROPERTY_DEVELOPER_MODE_VALUE = "development";
        
	/**
	 * This initialiser runs getDeveloperMode, which uses logger, so it must stay below the logger
	 * field. A missing bundle or key raises MissingResourceException here, and class
	 * initialisation fails.
	 */
	private static final boolean isDeveloper = getDeveloperMode();
	
	private UtilsMode() {
		throw new IllegalStateException("utility class.");
	}	
	
	private static boolean getDeveloperMode() {
		boolean result = isDeveloperPropertiesFile();
				
		/* Log the detected mode */
		if (logger.isInfoEnabled()) {
			logger.info(String.format("developer mode: %s.", result));	
		}						
		
		return result;
	}
	
	public static boolean isDeveloper() {
		return isDeveloper;
	}
	
	/**
	 * checks the property file for the key "mode" and the value "development"
	 */	
	private static boolean isDeveloperPropertiesFile() {

	    ResourceBundle rb = ResourceBundle.getBundle("badgeplugin");
    	String value = rb.getString("mode");		
		
		// Only the exact value development, with matching case, enables developer mode.
		boolean result = Convert.isEmpty(value) 
				? false : PROPERTY_DEVELOPER_MODE_VALUE.equals(value);
		
		if (logger.isInfoEnabled()) {
			logger.info(String.format("developer mode property file: %s.", result));	
		}			
		
		return result;
	}	
	
	
}
