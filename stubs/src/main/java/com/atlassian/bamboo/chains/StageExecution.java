// Stands in for the host's StageExecution: the plug-in only names this type.
package com.atlassian.bamboo.chains;

public interface StageExecution {
}
