/*
 * Declares per-badge enabled flags alongside plain string storage by key, with put, get and
 * remove.
 */
package com.cybevik.confluence.plugin.badge.services;

public interface KeyValueService
{
    boolean isEnabled(final String badgeId);
    void enable(final String badgeId);
    void disable(final String badgeId);
    
    void put(final String key, final String value);
    String get(final String key);
    void remove(final String key);
}
