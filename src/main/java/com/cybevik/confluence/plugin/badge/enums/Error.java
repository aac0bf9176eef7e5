package com.cybevik.confluence.plugin.badge.enums;

/**
 * The errors the user import reports; the id goes out in ErrorMessage.
 */
public enum Error {
    USER_NOT_FOUND,
    BADGE_NOT_FOUND,
    COUNT_INVALID,
    TIME_INVALID,
    PARAMETER_UNSUPPORTED,
    NEW_COUNT_INVALID;

    public String getId() {
        return name();
    }
}
