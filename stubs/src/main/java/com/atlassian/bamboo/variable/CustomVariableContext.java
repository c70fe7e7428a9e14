// Stands in for the host's CustomVariableContext: the plug-in only names this type.
package com.atlassian.bamboo.variable;

public interface CustomVariableContext {
}
