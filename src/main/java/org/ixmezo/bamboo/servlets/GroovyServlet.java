/*
 * Serves an HTML page on which a Bamboo system administrator can submit Groovy source and see the
 * value it returns. Bamboo and SAL services are handed in through the setter methods, and
 * handleRequest exposes six of them to the script as named variables of a Groovy Binding. GET and
 * POST requests both go through handleRequest, but only POST evaluates the script; GET just
 * renders the page. Callers who are not logged in or are not system admins are redirected to the
 * login page, with the current URL and its query as the return target. Which of two templates
 * renders the page depends on a license condition.
 */
package org.ixmezo.bamboo.servlets;

import com.atlassian.bamboo.ServerLifecycleManager;
import com.atlassian.bamboo.build.BuildDefinitionManager;
import com.atlassian.bamboo.deployments.environments.service.EnvironmentService;
import com.atlassian.bamboo.deployments.environments.service.EnvironmentTaskService;
import com.atlassian.bamboo.deployments.projects.service.DeploymentProjectService;
import com.atlassian.bamboo.fieldvalue.BuildDefinitionConverter;
import com.atlassian.bamboo.notification.NotificationManager;
import com.atlassian.bamboo.plan.PlanManager;
import com.atlassian.bamboo.plan.artifact.ArtifactDefinitionManager;
import com.atlassian.bamboo.plan.artifact.ArtifactSubscriptionManager;
import com.atlassian.bamboo.plan.cache.CachedPlanManager;
import com.atlassian.bamboo.resultsummary.ResultsSummaryManager;
import com.atlassian.bamboo.task.TaskConfigurationService;
import com.atlassian.bamboo.variable.VariableConfigurationService;
import com.atlassian.bamboo.variable.VariableDefinitionManager;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ixmezo.bamboo.conditions.ConditionEvaluator;
import org.ixmezo.bamboo.conditions.ConditionEvaluatorImpl;
import org.ixmezo.bamboo.conditions.ConditionType;

/**
 * Every service is stored in a field by a setter, and nothing here creates one. handleRequest
 * calls the user manager, template renderer and license manager through their getters, so these
 * must be set before the first request, or the call throws NullPointerException.
 */
public class GroovyServlet extends HttpServlet {


    public ArtifactSubscriptionManager getArtifactSubscriptionManager() {
        return artifactSubscriptionManager;
    }

    public void setArtifactSubscriptionManager(ArtifactSubscriptionManager artifactSubscriptionManager) {
        this.artifactSubscriptionManager = artifactSubscriptionManager;
    }

    private ArtifactSubscriptionManager artifactSubscriptionManager;

    public ResultsSummaryManager getResultsSummaryManager() {
        return resultsSummaryManager;
    }

    public void setResultsSummaryManager(ResultsSummaryManager resultsSummaryManager) {
        this.resultsSummaryManager = resultsSummaryManager;
    }

    private ResultsSummaryManager resultsSummaryManager;

    private PlanManager planManager;
    private CachedPlanManager cachedPlanManager;
    private BuildDefinitionConverter buildDefinitionConverter;
    private PluginAccessor pluginAccessor;

    private TransactionTemplate transactionTemplate;
    private TaskConfigurationService taskConfigurationService;
    private BuildDefinitionManager buildDefinitionManager;
    private ArtifactDefinitionManager artifactDefinitionManager;
    private ServerLifecycleManager serverLifecycleManager;
    private DeploymentProjectService deploymentProjectService;
    private VariableDefinitionManager variableDefinitionManager;
    private VariableConfigurationService variableConfigurationService;
    private NotificationManager notificationManager;
    private PluginLicenseManager licenseManager;
    private EnvironmentService environmentService;
    private EnvironmentTaskService environmentTaskService;
    private UserManager userManager;
    /**
     * Has a setter but no getter; redirectToLogin reads the field directly.
     */
    private LoginUriProvider  loginUriProvider;
    private TemplateRenderer templateRenderer;
    private EventPublisher eventPublisher;
    String sync="";



    public UserManager getUserManager() {
        return userManager;
    }

    public void setUserManager(UserManager userManager) {
        this.userManager = userManager;
    }

    public void setLoginUriProvider(LoginUriProvider loginUriProvider) {
        this.loginUriProvider = loginUriProvider;
    }

    public TemplateRenderer getTemplateRenderer() {
        return templateRenderer;
    }

    public void setTemplateRenderer(TemplateRenderer templateRenderer) {
        this.templateRenderer = templateRenderer;
    }

    public EventPublisher getEventPublisher() {
        return eventPublisher;
    }

    public void setEventPublisher(EventPublisher eventPublisher) {
        this.eventPublisher = eventPublisher;
    }
    public PlanManager getPlanManager() {
        return planManager;
    }

    public void setPlanManager(PlanManager planManager) {
        this.planManager = planManager;
    }

    public BuildDefinitionManager getBuildDefinitionManager() {
        return buildDefinitionManager;
    }

    public void setBuildDefinitionManager(BuildDefinitionManager buildDefinitionManager) {
        this.buildDefinitionManager = buildDefinitionManager;
    }

    public TransactionTemplate getTransactionTemplate() {
        return transactionTemplate;
    }

    public void setTransactionTemplate(TransactionTemplate transactionTemplate) {
        this.transactionTemplate = transactionTemplate;
    }

    public CachedPlanManager getCachedPlanManager() {
        return cachedPlanManager;
    }

    public void setCachedPlanManager(CachedPlanManager cachedPlanManager) {
        this.cachedPlanManager = cachedPlanManager;
    }

    public BuildDefinitionConverter getBuildDefinitionConverter() {
        return buildDefinitionConverter;
    }

    public void setBuildDefinitionConverter(BuildDefinitionConverter buildDefinitionConverter) {
        this.buildDefinitionConverter = buildDefinitionConverter;
    }

    public TaskConfigurationService getTaskConfigurationService() {
        return taskConfigurationService;
    }

    public void setTaskConfigurationService(TaskConfigurationService taskConfigurationService) {
        this.taskConfigurationService = taskConfigurationService;
    }

    public ArtifactDefinitionManager getArtifactDefinitionManager() {
        return artifactDefinitionManager;
    }

    public void setArtifactDefinitionManager(ArtifactDefinitionManager artifactDefinitionManager) {
        this.artifactDefinitionManager = artifactDefinitionManager;
    }

    public DeploymentProjectService getDeploymentProjectService() {
        return deploymentProjectService;
    }

    public void setDeploymentProjectService(DeploymentProjectService deploymentProjectService) {
        this.deploymentProjectService = deploymentProjectService;
    }

    public VariableDefinitionManager getVariableDefinitionManager() {
        return variableDefinitionManager;
    }

    public void setVariableDefinitionManager(VariableDefinitionManager variableDefinitionManager) {
        this.variableDefinitionManager = variableDefinitionManager;
    }

    public EnvironmentService getEnvironmentService() {
        return environmentService;
    }

    public void setEnvironmentService(EnvironmentService environmentService) {
        this.environmentService = environmentService;
    }

    public EnvironmentTaskService getEnvironmentTaskService() {
        return environmentTaskService;
    }

    public void setEnvironmentTaskService(EnvironmentTaskService environmentTaskService) {
        this.environmentTaskService = environmentTaskService;
    }

    public ServerLifecycleManager getServerLifecycleManager() {
        return serverLifecycleManager;
    }

    public void setServerLifecycleManager(ServerLifecycleManager serverLifecycleManager) {
        this.serverLifecycleManager = serverLifecycleManager;
    }

    public PluginAccessor getPluginAccessor() {
        return pluginAccessor;
    }

    public void setPluginAccessor(PluginAccessor pluginAccessor) {
        this.pluginAccessor = pluginAccessor;
    }

    public VariableConfigurationService getVariableConfigurationService() {
        return variableConfigurationService;
    }

    public void setVariableConfigurationService(VariableConfigurationService variableConfigurationService) {
        this.variableConfigurationService = variableConfigurationService;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public void setNotificationManager(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    public PluginLicenseManager getLicenseManager() {
        return licenseManager;
    }

    public void setLicenseManager(PluginLicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    /**
     * Passing true here makes POST the only path that can run a script.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        handleRequest(request, response, true);
    }

    /**
     * Checks the caller, fills a binding, evaluates the groovy parameter when evaluateScript is
     * true, then renders a template with par as its model. When nothing is evaluated, par has no
     * result key, and the template sees only the echoed source.
     */
    private void handleRequest(HttpServletRequest request, HttpServletResponse response, boolean evaluateScript) throws IOException, ServletException {
        String username = this.getUserManager().getRemoteUsername(request);
        // A null username means no one is logged in. Both that case and a logged-in non-admin end
        // the request with a redirect, before any binding is built or any script is run.
        if ((username == null) || (!this.getUserManager().isSystemAdmin(username))) {
            redirectToLogin(request, response);
            return;
        }

        response.setContentType("text/html;charset=utf-8");
        // Only the six variables set below are visible to the script by name. Other services held
        // by this servlet, such as taskConfigurationService or variableDefinitionManager, are not
        // bound. A fresh Binding per request keeps variables a script assigns from carrying over
        // to the next request.
        Binding binding = new Binding();
        binding.setVariable("planManager", getPlanManager());
        binding.setVariable("environmentService", getEnvironmentService());
        binding.setVariable("buildDefinitionManager", getBuildDefinitionManager());
        binding.setVariable("deploymentProjectService", getDeploymentProjectService());
        binding.setVariable("resultsSummaryManager", getResultsSummaryManager());
        binding.setVariable("artifactSubscriptionManager", getArtifactSubscriptionManager());
        // Built per request from the injected license manager, and consulted only after any
        // evaluation, to pick the template.
        ConditionEvaluator eval = new ConditionEvaluatorImpl(this.getLicenseManager());
        StringBuffer result = new StringBuffer();
        HashMap<String , Object> par = new HashMap<String ,Object>();
        // A missing groovy parameter skips evaluation, so a POST without it renders the same page
        // as a GET.
        if (evaluateScript && request.getParameter("groovy") != null) {
            try {
                // The shell uses this class's own class loader, so the script can resolve the
                // classes that loader can see, including the types of the bound services.
                GroovyShell shell = new GroovyShell(this.getClass().getClassLoader(), binding);
                Object value = shell.evaluate(request.getParameter("groovy"));
                // A script whose last expression is null leaves the buffer empty, so the page
                // shows an empty result rather than the text null. Any other value is appended by
                // its toString; for example, a script ending in 1 + 2 shows 3.
                if (value != null)
                    result.append(value);
                par.put("result", result.toString());

            } catch (Throwable e) {
                // Catching Throwable keeps compile errors and errors thrown by the script inside
                // this request. The page shows only the message, which can be null, while the
                // stack trace goes to standard error.
                par.put("result", e.getMessage());
                e.printStackTrace();
            }
        }

        // The submitted source is put back into the model so the template can show it again. It is
        // null when the request carries no groovy parameter.
        par.put("groovy", request.getParameter("groovy"));

        // Both templates receive the same par map, so the choice here only decides which page
        // shows it.
        if (!eval.evaluate(ConditionType.LICENSED)) {
            this.getTemplateRenderer().render("templates/invalidLicense.vm", par, response.getWriter());

        } else {
            this.getTemplateRenderer().render("templates/execute.vm", par, response.getWriter());
        }
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // Passing false means a groovy parameter on a GET URL is echoed into the page but never
        // evaluated.
        handleRequest(request, response, false);
    }

    /**
     * Builds the login URI from the full current request URI, passed to the login URI provider as
     * the page to return to. It reads loginUriProvider directly, so that setter must have run.
     */
    public void redirectToLogin(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.sendRedirect(
                this.loginUriProvider.getLoginUri(getUri(request)).toASCIIString());
    }

    /**
     * getRequestURL omits the query string, so the query is appended after a question mark when
     * present. For example, a request to /plugins/servlet/x with query a=1 gives
     * /plugins/servlet/x?a=1 on the same scheme and host. URI.create throws
     * IllegalArgumentException if the rebuilt text is not a valid URI.
     */
    public URI getUri(HttpServletRequest request) {
        StringBuffer builder = request.getRequestURL();
        if (request.getQueryString() != null) {
            builder.append("?");
            builder.append(request.getQueryString());
        }
        return URI.create(builder.toString());
    }


}
