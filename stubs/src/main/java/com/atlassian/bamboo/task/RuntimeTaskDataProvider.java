// Stands in for the host's RuntimeTaskDataProvider.
package com.atlassian.bamboo.task;

import com.atlassian.bamboo.v2.build.CommonContext;
import java.io.Serializable;
import java.util.Map;

public interface RuntimeTaskDataProvider {
    Map<String, String> populateRuntimeTaskData(TaskDefinition taskDefinition, CommonContext commonContext);

    Map<String, Serializable> createRuntimeTaskData(TaskDefinition taskDefinition, CommonContext commonContext);
}
