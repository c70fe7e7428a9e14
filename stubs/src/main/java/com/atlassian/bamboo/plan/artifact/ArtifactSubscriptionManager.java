// Stands in for the host's ArtifactSubscriptionManager: the plug-in only names this type.
package com.atlassian.bamboo.plan.artifact;

public interface ArtifactSubscriptionManager {
}
