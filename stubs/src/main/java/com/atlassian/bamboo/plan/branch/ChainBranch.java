// Stands in for the host's ChainBranch: a branch of a plan.
package com.atlassian.bamboo.plan.branch;

import com.atlassian.bamboo.plan.Plan;
import com.atlassian.bamboo.plan.PlanKey;
import com.atlassian.bamboo.plan.PlanKeys;
import com.atlassian.bamboo.plan.TopLevelPlan;

/**
 * A class here; the host's ChainBranch is an interface.
 */
public class ChainBranch extends Plan {
    final TopLevelPlan master;

    public ChainBranch(TopLevelPlan master, String key, String branchName) {
        super(key, branchName);
        this.master = master;
    }

    public String getBuildName() {
        return getName();
    }

    public PlanKey getPlanKey() {
        return PlanKeys.getPlanKey(getKey());
    }
}
