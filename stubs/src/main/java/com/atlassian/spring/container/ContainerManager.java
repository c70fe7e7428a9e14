// Stands in for the host's Spring ContainerManager: the host's components by bean name.
package com.atlassian.spring.container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContainerManager {
    private static final Map<String, Object> components = new ConcurrentHashMap<>();

    public static void registerComponent(String beanName, Object component) {
        components.put(beanName, component);
    }

    public static Object getComponent(String beanName) {
        return components.get(beanName);
    }
}
