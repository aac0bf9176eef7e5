// Stand-in for the host's installed plugin.
package com.atlassian.plugin;

public interface Plugin {
    PluginInformation getPluginInformation();
}
