// Stand-in for the host's plugin accessor.
package com.atlassian.plugin;

public interface PluginAccessor {
    Plugin getPlugin(String key);
}
