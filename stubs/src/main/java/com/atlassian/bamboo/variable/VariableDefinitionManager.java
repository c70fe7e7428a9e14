// Stands in for the host's VariableDefinitionManager: the plug-in only names this type.
package com.atlassian.bamboo.variable;

public interface VariableDefinitionManager {
}
