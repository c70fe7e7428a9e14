// Stands in for UPM's PluginLicense.
package com.atlassian.upm.api.license.entity;

/**
 * Only isValid is declared; UPM's PluginLicense has more accessors.
 */
public interface PluginLicense {
    boolean isValid();
}
