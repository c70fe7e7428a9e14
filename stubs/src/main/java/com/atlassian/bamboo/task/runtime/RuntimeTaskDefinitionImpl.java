// Stands in for the host's RuntimeTaskDefinitionImpl: wraps a task definition and keeps what is set on it.
package com.atlassian.bamboo.task.runtime;

import com.atlassian.bamboo.task.TaskDefinition;
import java.io.Serializable;
import java.util.Map;

public class RuntimeTaskDefinitionImpl extends TaskDefinition implements RuntimeTaskDefinition {
    private Map<String, String> runtimeContext;
    private Map<String, Serializable> runtimeData;
    private boolean producesTestResults;

    public RuntimeTaskDefinitionImpl(TaskDefinition task) {
        super(task.getPluginKey(), task.getUserDescription(), task.isEnabled(), task.isFinalising(), task.getConfiguration());
    }

    public Map<String, String> getRuntimeContext() {
        return runtimeContext;
    }

    public void setRuntimeContext(Map<String, String> runtimeContext) {
        this.runtimeContext = runtimeContext;
    }

    public Map<String, Serializable> getRuntimeData() {
        return runtimeData;
    }

    public void setRuntimeData(Map<String, Serializable> runtimeData) {
        this.runtimeData = runtimeData;
    }

    public boolean isProducesTestResults() {
        return producesTestResults;
    }

    public void setProducesTestResults(boolean producesTestResults) {
        this.producesTestResults = producesTestResults;
    }
}
