// Stands in for the host's PlanKey: a key such as PROJ-PLAN or PROJ-PLAN-JOB1.
package com.atlassian.bamboo.plan;

public class PlanKey {
    private final String key;

    PlanKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
