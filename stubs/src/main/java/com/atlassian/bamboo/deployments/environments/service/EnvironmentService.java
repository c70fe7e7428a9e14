// Stands in for the host's EnvironmentService: deployment environments in memory by id.
package com.atlassian.bamboo.deployments.environments.service;

import com.atlassian.bamboo.deployments.environments.Environment;
import java.util.HashMap;
import java.util.Map;

public class EnvironmentService {
    private final Map<Long, Environment> environments = new HashMap<>();

    public void addEnvironment(long id, Environment environment) {
        environments.put(id, environment);
    }

    public Environment getEnvironment(long id) {
        return environments.get(id);
    }
}
