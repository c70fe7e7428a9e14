// Stands in for UPM's PluginLicenseManager, a licence server's part: it never holds a licence.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import java.util.Optional;

public class PluginLicenseManager {
    public Optional<PluginLicense> getLicense() {
        return Optional.empty();
    }
}
