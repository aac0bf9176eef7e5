package com.cybevik.confluence.plugin.badge.enums;

/**
 * How an imported count meets the stored one: NONE replaces it, ADD adds to it, REMOVE subtracts
 * from it.
 */
public enum CalcMode {
    NONE,
    ADD,
    REMOVE
}
