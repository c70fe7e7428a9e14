// Stands in for the host's ImmutablePlan: a plan as the configuration plug-ins see it.
package com.atlassian.bamboo.plan.cache;

public interface ImmutablePlan {
}
