// Stand-in for a Marketplace plugin licence.
package com.atlassian.upm.api.license;

public interface PluginLicense {
    boolean isValid();
}
