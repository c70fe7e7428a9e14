// Stands in for the host's ArtifactDefinitionManager: the plug-in only names this type.
package com.atlassian.bamboo.plan.artifact;

public interface ArtifactDefinitionManager {
}
