// Stands in for the host's MiscellaneousPlanConfigurationPlugin.
package com.atlassian.bamboo.plan.configuration;

import com.atlassian.bamboo.plan.cache.ImmutablePlan;

public interface MiscellaneousPlanConfigurationPlugin {
    boolean isApplicableTo(ImmutablePlan plan);
}
