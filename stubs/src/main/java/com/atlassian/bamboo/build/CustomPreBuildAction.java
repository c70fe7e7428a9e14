// Stands in for the host's CustomPreBuildAction.
package com.atlassian.bamboo.build;

import com.atlassian.bamboo.v2.build.BuildContext;

public interface CustomPreBuildAction {
    BuildContext call() throws InterruptedException, Exception;
}
