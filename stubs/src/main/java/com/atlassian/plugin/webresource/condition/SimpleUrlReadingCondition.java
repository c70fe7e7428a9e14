// Stands in for the plug-in framework's SimpleUrlReadingCondition.
package com.atlassian.plugin.webresource.condition;

public abstract class SimpleUrlReadingCondition {
    protected abstract boolean isConditionTrue();

    protected abstract String queryKey();
}
