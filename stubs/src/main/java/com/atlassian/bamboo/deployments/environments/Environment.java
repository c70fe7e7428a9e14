// Stands in for the host's Environment: a deployment environment with its tasks.
package com.atlassian.bamboo.deployments.environments;

import com.atlassian.bamboo.task.TaskDefinition;
import java.util.ArrayList;
import java.util.List;

public class Environment {
    private final List<TaskDefinition> taskDefinitions = new ArrayList<>();

    public List<TaskDefinition> getTaskDefinitions() {
        return taskDefinitions;
    }
}
