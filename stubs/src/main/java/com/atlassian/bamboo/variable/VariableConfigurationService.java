// Stands in for the host's VariableConfigurationService: the plug-in only names this type.
package com.atlassian.bamboo.variable;

public interface VariableConfigurationService {
}
