// Stands in for the host's PreJobAction.
package com.atlassian.bamboo.chains.plugins;

import com.atlassian.bamboo.chains.StageExecution;
import com.atlassian.bamboo.v2.build.BuildContext;

public interface PreJobAction {
    void execute(StageExecution stageExecution, BuildContext buildContext);
}
