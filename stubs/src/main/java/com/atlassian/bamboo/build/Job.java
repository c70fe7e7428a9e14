// Stands in for the host's Job: a job of a plan, keyed PLAN-KEY-JOBKEY.
package com.atlassian.bamboo.build;

import com.atlassian.bamboo.plan.Plan;
import com.atlassian.bamboo.plan.TopLevelPlan;
import com.atlassian.bamboo.plan.cache.ImmutableJob;

public class Job extends Plan implements ImmutableJob {
    public Job(TopLevelPlan plan, String jobKey, String name) {
        super(plan.getKey() + "-" + jobKey, name);
        plan.getAllJobs().add(this);
    }
}
