// Stands in for the host's DeploymentProjectService: the plug-in only names this type.
package com.atlassian.bamboo.deployments.projects.service;

public interface DeploymentProjectService {
}
