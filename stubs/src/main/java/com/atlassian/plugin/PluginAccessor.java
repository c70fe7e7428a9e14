// Stands in for the plug-in framework's PluginAccessor: the enabled modules by complete key.
package com.atlassian.plugin;

import java.util.HashMap;
import java.util.Map;

public class PluginAccessor {
    private final Map<String, ModuleDescriptor<?>> modules = new HashMap<>();

    public void addEnabledPluginModule(String completeKey, ModuleDescriptor<?> module) {
        modules.put(completeKey, module);
    }

    public ModuleDescriptor<?> getEnabledPluginModule(String completeKey) {
        return modules.get(completeKey);
    }
}
