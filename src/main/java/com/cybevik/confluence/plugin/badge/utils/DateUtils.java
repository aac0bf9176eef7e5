/*
 * Gives today's date and earlier dates as yyyy-MM-dd text or as epoch milliseconds, all in the
 * JVM's default time zone. Each method builds its own SimpleDateFormat, so no formatter instance
 * is shared between calls.
 */
package com.cybevik.confluence.plugin.badge.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DateUtils {

	private static final Logger logger = LoggerFactory.getLogger(DateUtils.class);
	private static final long DAY_IN_MILLIS = 1000L * 60L * 60L * 24L;
	private static final String ISO8601_PATTERN = "yyyy-MM-dd";
		
	private DateUtils() {
		throw new IllegalStateException("utility class.");
	}	
	
	public static String todayISO8601() {
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ISO8601_PATTERN);		
		return simpleDateFormat.format(new Date());
	}
	
	/**
	 * Formatting today's date and parsing it back drops the time of day, which gives the millis of
	 * local midnight. If parsing fails, the method logs the error and returns 0.
	 */
	public static long todayInMillis() {
		final String today = todayISO8601();		
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ISO8601_PATTERN);		
		long result = 0;
		try {
			result = simpleDateFormat.parse(today).getTime();
		} catch (ParseException e) {
			logger.error(String.format("Could not parse '%s'.", today), e);
		}		
		return result;
	}	
	
	/**
	 * A negative days value moves forward and gives a future date.
	 */
	public static String daysBackISO8601(int days) {
		final long daysBackInMillis = daysBackInMillis(days);		
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ISO8601_PATTERN);		
		return simpleDateFormat.format(new Date(daysBackInMillis));
	}
	
	public static long daysBackInMillis(int days) {
		// DAY_IN_MILLIS is a long, so the product is computed in long. Example: 7 days is 604,800,000 ms.
		return todayInMillis() - days * DAY_IN_MILLIS;
	}
	
}
