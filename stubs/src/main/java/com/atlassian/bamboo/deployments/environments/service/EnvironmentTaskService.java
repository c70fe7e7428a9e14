// Stands in for the host's EnvironmentTaskService: the plug-in only names this type.
package com.atlassian.bamboo.deployments.environments.service;

public interface EnvironmentTaskService {
}
