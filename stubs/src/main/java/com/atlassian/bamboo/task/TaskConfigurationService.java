// Stands in for the host's TaskConfigurationService: the plug-in only names this type.
package com.atlassian.bamboo.task;

public interface TaskConfigurationService {
}
