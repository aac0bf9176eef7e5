/*
 * Answers whether this plugin holds a valid licence by asking the UPM PluginLicenseManager.
 */
package com.cybevik.confluence.plugin.badge.managers;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicense;
import com.atlassian.upm.api.license.PluginLicenseManager;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Asks the host's Marketplace licensing whether this plugin holds a valid licence.
 */
@Named
public class LicenseManager {

    private final PluginLicenseManager pluginLicenseManager;

    @Inject
    public LicenseManager(@ComponentImport final PluginLicenseManager pluginLicenseManager) {
        this.pluginLicenseManager = pluginLicenseManager;
    }

    public boolean checkLicense() {
        // An empty Optional, meaning no licence is installed, maps to false, as does a licence
        // whose isValid is false.
        return pluginLicenseManager.getLicense().map(PluginLicense::isValid).orElse(false);
    }
}
