/*
 * Keeps string values in Confluence's global plugin settings under keys prefixed with "badge.",
 * and builds per-badge enabled flags on top of that store. The flag methods form the key
 * "<badgeId>.enabled" and go through put and get, so for badge id x the stored key is
 * badge.x.enabled, holding "true" or "false".
 */
package com.cybevik.confluence.plugin.badge.services;

import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class KeyValueServiceImpl implements KeyValueService
{
    private static final Logger logger = LoggerFactory.getLogger( KeyValueService.class );

    private static final String PLUGIN_NAME = "badge";
    /**
     * Global settings, obtained once in the constructor and shared by every method.
     */
    private final PluginSettings pluginSettings;

    @Inject
    public KeyValueServiceImpl(@ConfluenceImport final PluginSettingsFactory pluginSettingsFactory) {
        this.pluginSettings = pluginSettingsFactory.createGlobalSettings();
    }

    @Override
    public boolean isEnabled(final String badgeId) {
        final String key = String.format("%s.enabled", badgeId);
        final String value = get(key);

        if (logger.isDebugEnabled()) {
            logger.debug("IsEnabled: Key'{}', value'{}'.", key, value);
        }

        // An unset flag comes back from get as "0", and parseBoolean turns anything except a
        // case-insensitive "true" into false, so a badge with no stored flag reads as disabled.
        return Boolean.parseBoolean(value);
    }

    @Override
    public void enable(final String badgeId) {
        final String key = String.format("%s.enabled", badgeId);

        put(key, Boolean.TRUE.toString());

        if (logger.isDebugEnabled()) {
            logger.debug("Enable: Key'{}', value'{}'.", key, Boolean.TRUE.toString());
        }
    }

    @Override
    public void disable(final String badgeId) {
        final String key = String.format("%s.enabled", badgeId);

        put(key, Boolean.FALSE.toString());

        if (logger.isDebugEnabled()) {
            logger.debug("Disable: Key'{}', value'{}'.", key, Boolean.FALSE.toString());
        }
    }

    @Override
    public void put(final String key, final String value) {
        pluginSettings.put(String.format("%s.%s", PLUGIN_NAME, key), value);

        if (logger.isDebugEnabled()) {
            logger.debug("Put: Key'{}', value'{}'.", key, value);
        }
    }

    @Override
    public String get(final String key) {
        final String value = (String) pluginSettings.get(String.format("%s.%s", PLUGIN_NAME, key));

        if (logger.isDebugEnabled()) {
            logger.debug("Get: Key'{}', value'{}'.", key, value);
        }

        // A missing key yields the string "0" instead of null, so this method never returns null.
        return value == null ? "0" : value;
    }

    @Override
    public void remove(final String key) {
        // After removal, get reports "0" for this key.
        pluginSettings.remove(String.format("%s.%s", PLUGIN_NAME, key));

        if (logger.isDebugEnabled()) {
            logger.debug("Remove: Key'{}', value'{}'.", key, Boolean.TRUE.toString());
        }
    }
}
