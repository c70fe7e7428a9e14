// Stands in for the host's PlanManager: holds plans, their jobs and branches in memory by key.
package com.atlassian.bamboo.plan;

import com.atlassian.bamboo.build.Job;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlanManager {
    private final Map<String, Plan> plans = new LinkedHashMap<>();

    /** Adds a plan or branch, and the jobs of a top-level plan. */
    public void addPlan(Plan plan) {
        plans.put(plan.getKey(), plan);
        if (plan instanceof TopLevelPlan) {
            for (Job job : ((TopLevelPlan) plan).getAllJobs()) {
                plans.put(job.getKey(), job);
            }
        }
    }

    public List<TopLevelPlan> getAllPlansUnrestricted() {
        List<TopLevelPlan> result = new ArrayList<>();
        for (Plan plan : plans.values()) {
            if (plan instanceof TopLevelPlan) {
                result.add((TopLevelPlan) plan);
            }
        }
        return result;
    }

    public Plan getPlanByKey(PlanKey key) {
        return plans.get(key.toString());
    }

    public <T extends Plan> T getPlanByKey(String key, Class<T> type) {
        Plan plan = plans.get(key);
        return type.isInstance(plan) ? type.cast(plan) : null;
    }
}
