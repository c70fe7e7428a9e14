// Stands in for the host's EventPublisher: the plug-in only names this type.
package com.atlassian.event.api;

public interface EventPublisher {
}
