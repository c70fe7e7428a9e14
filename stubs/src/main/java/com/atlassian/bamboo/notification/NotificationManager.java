// Stands in for the host's NotificationManager: the plug-in only names this type.
package com.atlassian.bamboo.notification;

public interface NotificationManager {
}
