// Stands in for the host's TaskDefinition: one task of a job or environment.
package com.atlassian.bamboo.task;

import java.util.Map;

/**
 * A class without an id here; the host's TaskDefinition is an interface with getId.
 */
public class TaskDefinition {
    private final String pluginKey;
    private final String userDescription;
    private final boolean enabled;
    private final boolean finalising;
    private final Map<String, String> configuration;

    public TaskDefinition(String pluginKey, String userDescription, boolean enabled, boolean finalising,
                          Map<String, String> configuration) {
        this.pluginKey = pluginKey;
        this.userDescription = userDescription;
        this.enabled = enabled;
        this.finalising = finalising;
        this.configuration = configuration;
    }

    public String getPluginKey() {
        return pluginKey;
    }

    public String getUserDescription() {
        return userDescription;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFinalising() {
        return finalising;
    }

    public Map<String, String> getConfiguration() {
        return configuration;
    }
}
