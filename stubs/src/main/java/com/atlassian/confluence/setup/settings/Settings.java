// Stand-in for the host's global settings.
package com.atlassian.confluence.setup.settings;

/**
 * Fixed at construction, unlike Confluence's Settings, which has setters.
 */
public class Settings {
    private final String baseUrl;
    private final String defaultUsersGroup;

    public Settings(String baseUrl, String defaultUsersGroup) {
        this.baseUrl = baseUrl;
        this.defaultUsersGroup = defaultUsersGroup;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    @Deprecated
    public String getDefaultUsersGroup() {
        return defaultUsersGroup;
    }
}
