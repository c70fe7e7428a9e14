/*
 * Admin-only page that takes a branch name, turns off automatic branch cleanup on every plan
 * branch with that name across all plans, and lists the branch names it visited. Platform services
 * arrive through setters after the no-argument constructor, and doPost reads most of them back
 * through the getters. doGet hands every request to doPost. doPost first checks that the caller is
 * a system administrator; anyone else is sent to the login page through redirectToLogin and
 * getUri, with the current URL as the return target. The collected names go into a template model,
 * which is rendered with either the license-failure template or the branch template, depending on
 * a license evaluation.
 */
package org.ixmezo.bamboo.servlets;

import com.atlassian.bamboo.ServerLifecycleManager;
import com.atlassian.bamboo.build.BuildDefinition;
import com.atlassian.bamboo.build.BuildDefinitionManager;
import com.atlassian.bamboo.deployments.environments.service.EnvironmentService;
import com.atlassian.bamboo.deployments.environments.service.EnvironmentTaskService;
import com.atlassian.bamboo.deployments.projects.service.DeploymentProjectService;
import com.atlassian.bamboo.fieldvalue.BuildDefinitionConverter;
import com.atlassian.bamboo.notification.NotificationManager;
import com.atlassian.bamboo.plan.PlanManager;
import com.atlassian.bamboo.plan.TopLevelPlan;
import com.atlassian.bamboo.plan.artifact.ArtifactDefinitionManager;
import com.atlassian.bamboo.plan.branch.ChainBranch;
import com.atlassian.bamboo.plan.branch.ChainBranchManager;
import com.atlassian.bamboo.plan.cache.CachedPlanManager;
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

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ixmezo.bamboo.conditions.ConditionEvaluator;
import org.ixmezo.bamboo.conditions.ConditionEvaluatorImpl;
import org.ixmezo.bamboo.conditions.ConditionType;

public class BulkBranchProtector extends HttpServlet {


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

    /**
     * Passed to a new ConditionEvaluatorImpl on every request; that evaluator's answer picks which
     * template is rendered.
     */
    private PluginLicenseManager licenseManager;

    private EnvironmentService environmentService;

    private EnvironmentTaskService environmentTaskService;

    private UserManager userManager;

    private LoginUriProvider loginUriProvider;

    private TemplateRenderer templateRenderer;

    private EventPublisher eventPublisher;

    /**
     * doPost reads this as a field, not through its getter, to fetch each plan's branches, so it
     * must be set before the first POST that names a branch.
     */
    private ChainBranchManager chainBranchManager;

    String sync = "";

    /**
     * Leaves every service null, so the setters must run before the first request. doPost calls
     * the user manager, template renderer and build definition manager without null checks. Only
     * the plan manager is checked, and the branch loop is skipped when it is null.
     */
    public BulkBranchProtector() {

    }

    public ChainBranchManager getChainBranchManager() {
        return chainBranchManager;
    }

    public void setChainBranchManager(ChainBranchManager chainBranchManager) {
        this.chainBranchManager = chainBranchManager;
    }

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

    @Override
    public void doPost(HttpServletRequest request,
                       HttpServletResponse response) throws IOException, ServletException {
        // getRemoteUsername gives null for an anonymous request; both that case and a logged-in
        // non-administrator are redirected, and the return stops any output or change.
        String username = getUserManager().getRemoteUsername(request);
        if(username == null || !getUserManager().isSystemAdmin(username))
        {
            redirectToLogin(request, response);
            return;
        }

        // Set before render obtains the writer, because the charset only takes effect on a writer
        // obtained after it is set.
        response.setContentType("text/html;charset=utf-8");

        // The template model; it carries only the result entry.
        HashMap<String,Object> par = new HashMap<String,Object>();
        // Built per request and consulted only at the end, to choose the template.
        ConditionEvaluator eval = new ConditionEvaluatorImpl(this.getLicenseManager());
        // Collects each visited branch name followed by a space. It stays empty when there is no
        // branch parameter, the request is not a POST, or the plan manager is null.
        StringBuffer result = new StringBuffer();

        // check list of all plans
        if(request.getParameter("branch") != null && "POST".equals(request.getMethod())) {
            // doGet forwards GET requests here, but the method check above stops them from
            // changing anything; a GET with a branch parameter just renders an empty result.
            String branchname = request.getParameter("branch");
            if(this.getPlanManager() != null) {
                // Walks every top-level plan the plan manager returns, and every branch of each
                // plan.
                for(TopLevelPlan p : this.getPlanManager().getAllPlansUnrestricted()) {
                    List<ChainBranch> branches =  chainBranchManager.getBranchesForChain(p);
                    for(ChainBranch cb : branches) {

                        // disable cleanup for branches with the requested name
                        if(cb.getBuildName().equalsIgnoreCase(branchname)) {
                            // Loads the definition stored under this branch's key, sets the flag
                            // that exempts the branch from cleanup, and saves the branch and
                            // definition together so the change persists. Running it again on an
                            // already protected branch saves the same value.
                            BuildDefinition branchBuildDefinition =
                                    this.getBuildDefinitionManager().getUnmergedBuildDefinition(cb.getPlanKey());
                            branchBuildDefinition.getBranchSpecificConfiguration().setBranchCleanupDisabled(true);
                            this.getBuildDefinitionManager().savePlanAndDefinition(cb,branchBuildDefinition);
                        }
                        // Every branch is appended, matched or not, and the name match ignores
                        // case. For example, branches feature-a and Release with request value
                        // release disable cleanup on Release only and yield the result text
                        // feature-a Release followed by a space.
                        result.append(cb.getBuildName());
                        result.append(" ");
                    }
                }
            }
        }
        // The same result text reaches whichever template is rendered next.
        par.put("result", result.toString());
        // A failed license evaluation renders the license-failure template; otherwise the branch
        // form template shows the result.
        if(!eval.evaluate(ConditionType.LICENSED)) {
            getTemplateRenderer().render("templates/invalidLicense.vm", par, response.getWriter());
        }
        else {
            getTemplateRenderer().render("templates/getbranch.vm", par, response.getWriter());
        }
    }

    @Override
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response) throws IOException, ServletException {
        // GET and POST share one path; only a POST can change branches, because of the method
        // check inside doPost.
        doPost(request,response);
    }
    public void redirectToLogin(HttpServletRequest request,
                                HttpServletResponse response) throws IOException{
        // The login page receives the full current URL, query included, as the place to return to
        // after logging in.
        response.sendRedirect(loginUriProvider.getLoginUri(getUri(request)).toASCIIString());
    }
    public URI getUri(HttpServletRequest request){
        // getRequestURL builds a new buffer without the query string, so appending to it leaves
        // the request untouched. For example, a request to /plugins/servlet/x with query
        // branch=dev becomes that URL plus ?branch=dev.
        StringBuffer builder =request.getRequestURL();
        if(request.getQueryString() != null){
            builder.append("?");
            builder.append(request.getQueryString());
        }
        // URI.create throws IllegalArgumentException if the rebuilt text is not a valid URI.
        return URI.create(builder.toString());
    }
}
