// Stands in for the host's ImmutableJob: a job as the configuration plug-ins see it.
package com.atlassian.bamboo.plan.cache;

public interface ImmutableJob extends ImmutablePlan {
}
