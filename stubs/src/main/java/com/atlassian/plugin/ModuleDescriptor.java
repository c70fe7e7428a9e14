// Stands in for the plug-in framework's ModuleDescriptor.
package com.atlassian.plugin;

/**
 * Declares no methods, unlike the framework's ModuleDescriptor.
 */
public interface ModuleDescriptor<T> {
}
