// Stands in for the host's BuildDefinitionManager: reads and saves the definitions of the plan manager's plans.
package com.atlassian.bamboo.build;

import com.atlassian.bamboo.plan.Plan;
import com.atlassian.bamboo.plan.PlanKey;
import com.atlassian.bamboo.plan.PlanManager;

public class BuildDefinitionManager {
    private final PlanManager planManager;

    public BuildDefinitionManager(PlanManager planManager) {
        this.planManager = planManager;
    }

    public BuildDefinition getUnmergedBuildDefinition(PlanKey planKey) {
        return new BuildDefinition(planManager.getPlanByKey(planKey).getBuildDefinition());
    }

    public void savePlanAndDefinition(Plan plan, BuildDefinition buildDefinition) {
        plan.setBuildDefinition(buildDefinition);
    }
}
