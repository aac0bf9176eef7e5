// Stand-in for the Marketplace licensing the host hands to plugins: this stand-in holds no licence, always.
package standin;

import com.atlassian.upm.api.license.PluginLicense;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.util.Optional;

public final class NoLicence implements PluginLicenseManager {
    @Override
    public Optional<PluginLicense> getLicense() {
        return Optional.empty();
    }
}
