// Stand-in for the Marketplace licensing that the host hands to plugins: this plugin's licence, if any.
// standin.NoLicence answers no licence, always.
package com.atlassian.upm.api.license;

import java.util.Optional;

public interface PluginLicenseManager {
    Optional<PluginLicense> getLicense();
}
