// Stands in for the host's TaskModuleDescriptor, which the host's task modules implement.
package com.atlassian.bamboo.task;

import com.atlassian.plugin.ModuleDescriptor;

public interface TaskModuleDescriptor extends ModuleDescriptor<Object> {
    RuntimeTaskDataProvider getRuntimeTaskDataProvider();

    Object getTaskConfigurator();
}
