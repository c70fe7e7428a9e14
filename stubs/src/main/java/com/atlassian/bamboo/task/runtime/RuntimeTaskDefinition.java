// Stands in for the host's RuntimeTaskDefinition: a task definition with its runtime data.
package com.atlassian.bamboo.task.runtime;

public interface RuntimeTaskDefinition {
}
