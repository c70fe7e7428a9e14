// Stands in for the host's CachedPlanManager: the plug-in only names this type.
package com.atlassian.bamboo.plan.cache;

public interface CachedPlanManager {
}
