// Stands in for the host's ChainBranchManager: the branches of each plan, kept in memory.
package com.atlassian.bamboo.plan.branch;

import com.atlassian.bamboo.plan.PlanManager;
import com.atlassian.bamboo.plan.TopLevelPlan;
import java.util.ArrayList;
import java.util.List;

public class ChainBranchManager {
    private final PlanManager planManager;
    private final List<ChainBranch> branches = new ArrayList<>();

    public ChainBranchManager(PlanManager planManager) {
        this.planManager = planManager;
    }

    /** Adds the branch here and to the plan manager, which holds it by its key. */
    public void addBranch(ChainBranch branch) {
        branches.add(branch);
        planManager.addPlan(branch);
    }

    public List<ChainBranch> getBranchesForChain(TopLevelPlan chain) {
        List<ChainBranch> result = new ArrayList<>();
        for (ChainBranch branch : branches) {
            if (branch.master == chain) {
                result.add(branch);
            }
        }
        return result;
    }
}
