// Stands in for the host's TaskTestResultsSupport.
package com.atlassian.bamboo.task;

public interface TaskTestResultsSupport {
    boolean taskProducesTestResults(TaskDefinition taskDefinition);
}
