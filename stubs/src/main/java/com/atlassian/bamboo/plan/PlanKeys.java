// Stands in for the host's PlanKeys.
package com.atlassian.bamboo.plan;

public class PlanKeys {
    public static PlanKey getPlanKey(String key) {
        return new PlanKey(key);
    }
}
