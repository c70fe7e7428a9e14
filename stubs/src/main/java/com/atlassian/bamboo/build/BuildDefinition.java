// Stands in for the host's BuildDefinition: a plan's tasks and its branch configuration.
package com.atlassian.bamboo.build;

import com.atlassian.bamboo.task.TaskDefinition;
import java.util.ArrayList;
import java.util.List;

public class BuildDefinition {
    private final List<TaskDefinition> taskDefinitions;
    private final BranchSpecificConfiguration branchSpecificConfiguration = new BranchSpecificConfiguration();

    public BuildDefinition() {
        taskDefinitions = new ArrayList<>();
    }

    /** A copy, as the host hands out a definition apart from the stored one. */
    BuildDefinition(BuildDefinition stored) {
        taskDefinitions = new ArrayList<>(stored.taskDefinitions);
        branchSpecificConfiguration.branchCleanupDisabled = stored.branchSpecificConfiguration.branchCleanupDisabled;
    }

    public List<TaskDefinition> getTaskDefinitions() {
        return taskDefinitions;
    }

    public BranchSpecificConfiguration getBranchSpecificConfiguration() {
        return branchSpecificConfiguration;
    }

    public static class BranchSpecificConfiguration {
        private boolean branchCleanupDisabled;

        public boolean isBranchCleanupDisabled() {
            return branchCleanupDisabled;
        }

        public void setBranchCleanupDisabled(boolean branchCleanupDisabled) {
            this.branchCleanupDisabled = branchCleanupDisabled;
        }
    }
}
