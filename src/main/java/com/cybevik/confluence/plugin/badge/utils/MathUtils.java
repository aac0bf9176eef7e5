package com.cybevik.confluence.plugin.badge.utils;

import java.util.concurrent.ThreadLocalRandom;

public final class MathUtils {

	private MathUtils() {
		throw new IllegalStateException("utility class.");
	}

	/**
	 * A random number from min (inclusive) to max (exclusive).
	 */
	public static int getRandomNumber(int min, int max) {
		return ThreadLocalRandom.current().nextInt(min, max);
	}
}
