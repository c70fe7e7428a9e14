/*
 * Tests the three servlets through HttpServlet.service, with Mockito requests and a mocked
 * TemplateRenderer. Before each test the shared managers are registered under their bean names.
 * Each request carries Basic credentials, parameters and a fixed URL and query. Each admin call is
 * expected to render the invalid-licence template once, and the tests read the result or plans
 * that the servlet put in that template's context. Anonymous and non-admin calls are checked to be
 * redirected with nothing run.
 */
package org.ixmezo.bamboo.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static standin.StandInHost.wire;

import com.atlassian.bamboo.build.BuildDefinitionManager;
import com.atlassian.bamboo.build.Job;
import com.atlassian.bamboo.plan.Plan;
import com.atlassian.bamboo.plan.PlanManager;
import com.atlassian.bamboo.plan.TopLevelPlan;
import com.atlassian.bamboo.plan.branch.ChainBranch;
import com.atlassian.bamboo.plan.branch.ChainBranchManager;
import com.atlassian.bamboo.task.TaskDefinition;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.ixmezo.entity.GenericBambooEntity;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class ServletsTest {
    /**
     * One PlanManager backs the branch and build-definition managers, so plans added in a test are
     * seen by every registered service.
     */
    private final PlanManager planManager = new PlanManager();
    private final ChainBranchManager chainBranchManager = new ChainBranchManager(planManager);
    /**
     * A mock, so nothing is rendered; the tests inspect the context map handed to render instead.
     */
    private final TemplateRenderer templateRenderer = mock(TemplateRenderer.class);
    /**
     * JUnit builds a new instance for each test, so these objects start fresh each time and
     * registerServices rebinds the names to them.
     */
    private final TopLevelPlan plan = new TopLevelPlan("PROJ-PLAN", "Plan");
    /**
     * Building the Job adds it to the plan's job list, so a later addPlan(plan) also registers
     * PROJ-PLAN-JOB1.
     */
    private final Job job = new Job(plan, "JOB1", "Job one");

    /** Registers the services under their bean names, for the servlets to be wired as the host wires them. */
    @Before
    public void registerServices() {
        ContainerManager.registerComponent("planManager", planManager);
        ContainerManager.registerComponent("chainBranchManager", chainBranchManager);
        ContainerManager.registerComponent("buildDefinitionManager", new BuildDefinitionManager(planManager));
        ContainerManager.registerComponent("licenseManager", new PluginLicenseManager());
        ContainerManager.registerComponent("userManager", new UserManager());
        ContainerManager.registerComponent("loginUriProvider", new LoginUriProvider());
        ContainerManager.registerComponent("templateRenderer", templateRenderer);
    }

    /**
     * A null user sends no Authorization header, standing for an anonymous call. Otherwise the
     * header is Basic with user:pw encoded. Parameters come in name, value pairs, so an odd count
     * throws ArrayIndexOutOfBoundsException.
     */
    private HttpServletRequest request(String user, String... params) {
        HttpServletRequest request = mock(HttpServletRequest.class);
        if (user != null) {
            when(request.getHeader("Authorization")).thenReturn("Basic " + Base64.getEncoder().encodeToString((user + ":pw").getBytes()));
        }
        for (int i = 0; i < params.length; i += 2) {
            when(request.getParameter(params[i])).thenReturn(params[i + 1]);
        }
        // The fixed URL and query give the known redirect target that
        // signInRedirectsAnonymousAndNonAdminUsersAndDoesNothing expects.
        when(request.getRequestURL()).thenReturn(new StringBuffer("http://localhost/plugins/servlet/page"));
        when(request.getQueryString()).thenReturn("a=1&b=2");
        return request;
    }

    private HttpServletResponse response() throws Exception {
        HttpServletResponse response = mock(HttpServletResponse.class);
        // A writer over a StringWriter lets a servlet write its output without error; the text is
        // discarded.
        when(response.getWriter()).thenReturn(new PrintWriter(new StringWriter()));
        return response;
    }

    /** The context that the servlet handed to the renderer, which chose the invalid-licence view. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> rendered() throws Exception {
        ArgumentCaptor<Map<String, Object>> context = ArgumentCaptor.forClass(Map.class);
        // verify demands exactly one render call with this template, which is why a test that
        // sends twice clears the mock's invocations between calls.
        verify(templateRenderer).render(eq("templates/invalidLicense.vm"), context.capture(), any(Writer.class));
        return context.getValue();
    }

    /** Sends the request as the host does, through service, which picks doGet or doPost by its method. */
    private Map<String, Object> send(String method, HttpServlet servlet, String... params) throws Exception {
        // The user is always admin here, so only the licence check stands between the request and
        // the invalid-licence view.
        HttpServletRequest request = request("admin", params);
        when(request.getMethod()).thenReturn(method);
        // service picks doGet or doPost from getMethod, as HttpServlet does.
        servlet.service(request, response());
        return rendered();
    }

    private Map<String, Object> post(HttpServlet servlet, String... params) throws Exception {
        return send("POST", servlet, params);
    }

    @Test
    public void groovyConsoleEvaluatesPostedScriptWithBoundServices() throws Exception {
        planManager.addPlan(plan);
        // The spread operator collects the key of each top-level plan. The job PROJ-PLAN-JOB1 is
        // not among them, because getAllPlansUnrestricted keeps only TopLevelPlan instances. So
        // the result string is [PROJ-PLAN].
        assertEquals("[PROJ-PLAN]", post(wire(new GroovyServlet()), "groovy", "planManager.allPlansUnrestricted*.key").get("result"));
    }

    @Test
    public void groovyConsoleGetDoesNotEvaluate() throws Exception {
        // The script would add plan A-B if run. An empty plan manager and no result key show that
        // GET did not evaluate it.
        wire(new GroovyServlet()).doGet(request("admin", "groovy", "planManager.addPlan(new com.atlassian.bamboo.plan.TopLevelPlan('A-B', 'x'))"), response());
        Map<String, Object> context = rendered();
        assertFalse(context.containsKey("result"));
        assertTrue(planManager.getAllPlansUnrestricted().isEmpty());
    }

    @Test
    public void groovyConsoleGivesTheMessageOfAFailingScript() throws Exception {
        // Only the exception's message reaches the result, not its class name.
        assertEquals("boom", post(wire(new GroovyServlet()), "groovy", "throw new IllegalStateException('boom')").get("result"));
    }

    @Test
    public void generatorListsJobsAndWritesTheTasksOfOne() throws Exception {
        Map<String, String> secret = new LinkedHashMap<>();
        secret.put("user", "ci");
        secret.put("db.Password", "secret");
        // The first task is enabled and not final. Its description and script value both hold
        // double quotes, and the script holds a dollar sign.
        job.getBuildDefinition().getTaskDefinitions().add(
                new TaskDefinition("com.example:script", "Say \"hi\"", true, false, Map.of("script", "echo \"$HOME\"")));
        // The second task is disabled and final. A LinkedHashMap keeps user ahead of db.Password
        // in its output.
        job.getBuildDefinition().getTaskDefinitions().add(new TaskDefinition("com.example:deploy", "Deploy", false, true, secret));
        TopLevelPlan other = new TopLevelPlan("PROJ-OTHER", "Other");
        // The Job is kept by its plan's job list alone, so adding other registers PROJ-OTHER-J2
        // too.
        new Job(other, "J2", "Job two");
        planManager.addPlan(plan);
        planManager.addPlan(other);

        Map<String, Object> context = post(wire(new GeneratorServlet()), "plan", "PROJ-PLAN-JOB1");
        StringBuilder jobs = new StringBuilder();
        for (GenericBambooEntity entity : (List<GenericBambooEntity>) context.get("plans")) {
            jobs.append(entity.getKey()).append('=').append(entity.getName()).append(';');
        }
        // Jobs are listed by job key and job name, in the order their plans were added.
        assertEquals("PROJ-PLAN-JOB1=Job one;PROJ-OTHER-J2=Job two;", jobs.toString());
        // Traced through the two tasks: isFinalising picks task or finaltask, and quotes inside
        // the description are backslash-escaped. Each value sits in triple quotes with quote and
        // dollar escaped, so echo "$HOME" becomes echo \"\$HOME\". The db.Password value shows as
        // ten asterisks while user stays plain, and the enabled flag ends each block.
        assertEquals("task  \"Say \\\"hi\\\"\",\"com.example:script\",\n"
                + "  [\n    \"script\":\"\"\"echo \\\"\\$HOME\\\"\"\"\"\n  ],\ntrue\n\n "
                + "finaltask  \"Deploy\",\"com.example:deploy\",\n"
                + "  [\n    \"user\":\"\"\"ci\"\"\",\n    \"db.Password\":\"**********\"\n  ],\nfalse\n\n ",
                context.get("result"));
    }

    @Test
    public void generatorShowsTheErrorForAKeyThatIsNotAJob() throws Exception {
        planManager.addPlan(plan);
        // PROJ-PLAN is a top-level plan, not a job, so the result holds the exception's text,
        // which begins with its class name.
        assertTrue(((String) post(wire(new GeneratorServlet()), "plan", "PROJ-PLAN").get("result")).startsWith("java.lang.ClassCastException"));
    }

    @Test
    public void branchProtectorTurnsOffCleanupOfEveryBranchOfThatName() throws Exception {
        TopLevelPlan other = new TopLevelPlan("PROJ-OTHER", "Other");
        planManager.addPlan(plan);
        planManager.addPlan(other);
        // Two branches of PROJ-PLAN differ in case and name. A third on another plan matches by
        // name except for case.
        chainBranchManager.addBranch(new ChainBranch(plan, "PROJ-PLAN1", "Feature"));
        chainBranchManager.addBranch(new ChainBranch(plan, "PROJ-PLAN2", "main"));
        chainBranchManager.addBranch(new ChainBranch(other, "PROJ-OTHER1", "FEATURE"));

        // GET only shows the form: the result is empty and no branch is changed.
        assertEquals("", send("GET", wire(new BulkBranchProtector()), "branch", "feature").get("result"));
        assertFalse(cleanupDisabled("PROJ-PLAN1"));
        // Without this, the verify in rendered would see two render calls and fail.
        clearInvocations(templateRenderer);
        // The result names every branch visited, each followed by a space, across all plans.
        // Cleanup is turned off only where the name equals feature regardless of case: PROJ-PLAN1
        // and PROJ-OTHER1, not the branch named main.
        assertEquals("Feature main FEATURE ", post(wire(new BulkBranchProtector()), "branch", "feature").get("result"));
        assertTrue(cleanupDisabled("PROJ-PLAN1"));
        assertFalse(cleanupDisabled("PROJ-PLAN2"));
        assertTrue(cleanupDisabled("PROJ-OTHER1"));
    }

    private boolean cleanupDisabled(String key) {
        // The flag is read from the definition stored on the plan. getUnmergedBuildDefinition
        // hands out a copy, so a change shows here only once savePlanAndDefinition stores it. An
        // unknown key throws NullPointerException.
        return planManager.getPlanByKey(key, Plan.class).getBuildDefinition().getBranchSpecificConfiguration().isBranchCleanupDisabled();
    }

    @Test
    public void signInRedirectsAnonymousAndNonAdminUsersAndDoesNothing() throws Exception {
        planManager.addPlan(plan);
        chainBranchManager.addBranch(new ChainBranch(plan, "PROJ-PLAN1", "feature"));
        // One parameter set serves all three servlets. It holds a script that would add plan A-B
        // and a branch name that would match PROJ-PLAN1.
        String[] params = {"groovy", "planManager.addPlan(new com.atlassian.bamboo.plan.TopLevelPlan('A-B', 'x'))", "branch", "feature"};
        for (HttpServlet servlet : new HttpServlet[] {wire(new GroovyServlet()), wire(new GeneratorServlet()), wire(new BulkBranchProtector())}) {
            for (String user : new String[] {null, "bob"}) {
                HttpServletRequest request = request(user, params);
                when(request.getMethod()).thenReturn("POST");
                HttpServletResponse response = response();
                servlet.service(request, response);
                verify(response).sendRedirect("/userlogin?os_destination=http%3A%2F%2Flocalhost%2Fplugins%2Fservlet%2Fpage%3Fa%3D1%26b%3D2");
            }
        }
        // No render call, no plan A-B and cleanup still on for PROJ-PLAN1 together show that none
        // of the six calls did any work.
        verify(templateRenderer, never()).render(anyString(), any(), any());
        assertNull(planManager.getPlanByKey("A-B", Plan.class));
        assertFalse(cleanupDisabled("PROJ-PLAN1"));
    }
}
