/*
 * Tests DslHelper's two lookups. getTaskDefinitions resolves a job key through the PlanManager
 * registered in ContainerManager and a numeric key through the EnvironmentService set on the
 * helper. FromTaskDefinition copies a task into a RuntimeTaskDefinitionImpl. It fills that copy
 * from the enabled task module registered under the task's plugin key, and leaves it unfilled when
 * no module is found.
 */
package org.ixmezo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.atlassian.bamboo.build.Job;
import com.atlassian.bamboo.deployments.environments.Environment;
import com.atlassian.bamboo.deployments.environments.service.EnvironmentService;
import com.atlassian.bamboo.plan.PlanManager;
import com.atlassian.bamboo.plan.TopLevelPlan;
import com.atlassian.bamboo.task.RuntimeTaskDataProvider;
import com.atlassian.bamboo.task.TaskDefinition;
import com.atlassian.bamboo.task.TaskModuleDescriptor;
import com.atlassian.bamboo.task.TaskTestResultsSupport;
import com.atlassian.bamboo.task.runtime.RuntimeTaskDefinitionImpl;
import com.atlassian.bamboo.v2.build.CommonContext;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.spring.container.ContainerManager;
import java.io.Serializable;
import java.util.Map;
import org.junit.Test;

public class DslHelperTest {
    private static TaskDefinition task(String pluginKey) {
        // An enabled, non-final task with no configuration; only the plugin key varies between
        // calls.
        return new TaskDefinition(pluginKey, "task", true, false, Map.of());
    }

    @Test
    public void taskDefinitionsOfAJobOrAnEnvironment() {
        PlanManager planManager = new PlanManager();
        TopLevelPlan plan = new TopLevelPlan("PROJ-PLAN", "Plan");
        Job job = new Job(plan, "JOB1", "Job");
        job.getBuildDefinition().getTaskDefinitions().add(task("a:b"));
        planManager.addPlan(plan);
        // The helper is given no PlanManager through a setter, so the job lookup depends on this
        // registration under planManager.
        ContainerManager.registerComponent("planManager", planManager);
        EnvironmentService environmentService = new EnvironmentService();
        Environment environment = new Environment();
        environment.getTaskDefinitions().add(task("c:d"));
        // The int 42 widens to the long id that getTaskDefinitions("42") must parse back to find
        // this environment.
        environmentService.addEnvironment(42, environment);
        DslHelper helper = new DslHelper();
        helper.setEnvironmentService(environmentService);

        // assertSame shows the helper returns the stored lists themselves, not copies.
        assertSame(job.getBuildDefinition().getTaskDefinitions(), helper.getTaskDefinitions("PROJ-PLAN-JOB1"));
        assertSame(environment.getTaskDefinitions(), helper.getTaskDefinitions("42"));
        // A top-level plan key is not a job and gives null. So does the empty key, rather than an
        // exception.
        assertNull(helper.getTaskDefinitions("PROJ-PLAN"));
        assertNull(helper.getTaskDefinitions(""));
    }

    @Test
    public void runtimeDataComesFromTheEnabledTaskModule() {
        PluginAccessor pluginAccessor = new PluginAccessor();
        pluginAccessor.addEnabledPluginModule("a:b", module(false));
        pluginAccessor.addEnabledPluginModule("a:broken", module(true));
        DslHelper helper = new DslHelper();
        helper.setPluginAccessor(pluginAccessor);

        // Each runtime map holds the plugin key, showing the task itself was passed to the
        // provider. The context comes from populateRuntimeTaskData, the data from
        // createRuntimeTaskData, and the test-results flag from the module's task configurator.
        RuntimeTaskDefinitionImpl filled = (RuntimeTaskDefinitionImpl) helper.FromTaskDefinition(task("a:b"));
        assertEquals(Map.of("context", "a:b"), filled.getRuntimeContext());
        assertEquals(Map.of("data", "a:b"), filled.getRuntimeData());
        assertTrue(filled.isProducesTestResults());

        // With no module for the key, the copy keeps null maps and a false flag, and no exception
        // is thrown.
        for (String key : new String[] {"x:unknown", ""}) {
            RuntimeTaskDefinitionImpl unfilled = (RuntimeTaskDefinitionImpl) helper.FromTaskDefinition(task(key));
            assertNull(unfilled.getRuntimeContext());
            assertNull(unfilled.getRuntimeData());
            assertFalse(unfilled.isProducesTestResults());
        }
        try {
            // The provider throws an AssertionError, which is not a RuntimeException. Reaching the
            // catch therefore shows the helper wraps it, with the original kept as the cause.
            helper.FromTaskDefinition(task("a:broken"));
            fail();
        } catch (RuntimeException e) {
            assertEquals("provider failed", e.getCause().getMessage());
        }
    }

    private static TaskModuleDescriptor module(boolean broken) {
        // Only the methods FromTaskDefinition draws on are given bodies.
        return new TaskModuleDescriptor() {
            public RuntimeTaskDataProvider getRuntimeTaskDataProvider() {
                return new RuntimeTaskDataProvider() {
                    public Map<String, String> populateRuntimeTaskData(TaskDefinition task, CommonContext context) {
                        if (broken) {
                            throw new AssertionError("provider failed");
                        }
                        return Map.of("context", task.getPluginKey());
                    }

                    public Map<String, Serializable> createRuntimeTaskData(TaskDefinition task, CommonContext context) {
                        return Map.of("data", task.getPluginKey());
                    }
                };
            }

            public Object getTaskConfigurator() {
                // The lambda says every task produces test results, which is what sets
                // producesTestResults to true in the filled copy.
                return (TaskTestResultsSupport) task -> true;
            }
        };
    }
}
