package com.cybevik.confluence.plugin.badge.enums;

/**
 * A user's level in a badge. The order matters: lists sort by it and a level-up moves one step
 * towards GOLD.
 */
public enum Level {
    NONE,
    BRONZE,
    SILVER,
    GOLD
}
