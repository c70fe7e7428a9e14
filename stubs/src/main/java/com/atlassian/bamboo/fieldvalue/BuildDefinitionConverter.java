// Stands in for the host's BuildDefinitionConverter: the plug-in only names this type.
package com.atlassian.bamboo.fieldvalue;

public interface BuildDefinitionConverter {
}
