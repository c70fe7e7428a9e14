// Stands in for the host's ServerLifecycleManager: the plug-in only names this type.
package com.atlassian.bamboo;

public interface ServerLifecycleManager {
}
