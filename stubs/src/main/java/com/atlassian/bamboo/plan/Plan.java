// Stands in for the host's Plan: a plan, job or branch with its key, name and build definition.
package com.atlassian.bamboo.plan;

import com.atlassian.bamboo.build.BuildDefinition;
import com.atlassian.bamboo.plan.cache.ImmutablePlan;

public class Plan implements ImmutablePlan {
    private final String key;
    private final String name;
    private BuildDefinition buildDefinition = new BuildDefinition();

    public Plan(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public BuildDefinition getBuildDefinition() {
        return buildDefinition;
    }

    public void setBuildDefinition(BuildDefinition buildDefinition) {
        this.buildDefinition = buildDefinition;
    }
}
