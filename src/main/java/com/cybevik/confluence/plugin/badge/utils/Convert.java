/*
 * Small conversions used across the plugin: a test for null or blank text, integer parsing that
 * falls back to a caller-given default and logs a warning, and class-name lookups that answer
 * UNKNOWN for null.
 */
package com.cybevik.confluence.plugin.badge.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Convert {

	private static final Logger logger = LoggerFactory.getLogger(Convert.class);
	
	private Convert() {
		throw new IllegalStateException("utility class.");
	}	
	
	public static final String EMPTY_STRING = "";
	public static final String UNKNOWN = "UNKNOWN";	 	
	
	public static boolean isEmpty(String text) {		
		return ((text == null) || (EMPTY_STRING.equals(text.trim())));
	}
	
	/**
	 * Integer.parseInt also throws NumberFormatException for null, so both null and "abc" return
	 * defaultValue after the warning is logged.
	 */
	public static int getInt(String text, int defaultValue) {		
		int result = defaultValue;
		try {
			result = Integer.parseInt(text);
		} catch (NumberFormatException ex) {
			logger.warn(String.format("can't convert '%s' to int.", text), ex);
		}		
		return result;
	}
	
	/**
	 * Passing a null Integer as the default selects this overload and makes null the fallback
	 * result.
	 */
	public static Integer getInt(String text, Integer defaultValue) {		
		Integer result = defaultValue;
		try {
			result = Integer.valueOf(text);
		} catch (NumberFormatException ex) {
			logger.warn(String.format("can't convert '%s' to Integer.", text), ex);
		}		
		return result;
	}	
	
	public static String getClassName(Class<?> clazz) {		
		return (clazz == null) ? UNKNOWN : clazz.getSimpleName();
	}

	public static String getClassName(Object object) {		
		return (object == null) ? UNKNOWN : getClassName(object.getClass());
	}

	/**
	 * getCanonicalName returns null for anonymous and local classes, so the result can be null
	 * even for a non-null class.
	 */
	public static String getClassFullName(Class<?> clazz) {		
		return (clazz == null) ? UNKNOWN : clazz.getCanonicalName();
	}
	
	public static String getClassFullName(Object object) {		
		return (object == null) ? UNKNOWN : getClassFullName(object.getClass());
	}
	
}
