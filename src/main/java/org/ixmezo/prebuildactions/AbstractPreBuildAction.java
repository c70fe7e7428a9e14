/*
 * Base class for Bamboo pre-build actions, holding Bamboo and SAL services in private fields, most
 * of them exposed through getter and setter pairs. A concrete subclass supplies call(), the step
 * Bamboo runs as a custom pre-build action, and reaches the services here through the getters.
 * Nothing in this class calls a service or needs the setters in any order. A getter returns null
 * until its setter has run, so a subclass that uses a service relies on it having been set before
 * call().
 */
package org.ixmezo.prebuildactions;

import com.atlassian.bamboo.ServerLifecycleManager;
import com.atlassian.bamboo.build.BuildDefinitionManager;
import com.atlassian.bamboo.build.CustomPreBuildAction;
import com.atlassian.bamboo.deployments.environments.service.EnvironmentService;
import com.atlassian.bamboo.deployments.environments.service.EnvironmentTaskService;
import com.atlassian.bamboo.deployments.projects.service.DeploymentProjectService;
import com.atlassian.bamboo.fieldvalue.BuildDefinitionConverter;
import com.atlassian.bamboo.notification.NotificationManager;
import com.atlassian.bamboo.plan.PlanManager;
import com.atlassian.bamboo.plan.artifact.ArtifactDefinitionManager;
import com.atlassian.bamboo.plan.cache.CachedPlanManager;
import com.atlassian.bamboo.task.TaskConfigurationService;
import com.atlassian.bamboo.v2.build.BaseConfigurableBuildPlugin;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.bamboo.variable.CustomVariableContext;
import com.atlassian.bamboo.variable.VariableConfigurationService;
import com.atlassian.bamboo.variable.VariableDefinitionManager;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;

import org.jetbrains.annotations.NotNull;

/**
 * Extends BaseConfigurableBuildPlugin for its build-plugin behaviour and leaves only call()
 * abstract. Concrete actions inherit the service fields below and need not declare their own.
 */
public abstract class AbstractPreBuildAction extends BaseConfigurableBuildPlugin implements CustomPreBuildAction {

    /**
     * The fields are private, so subclasses read them only through the getters and replace them
     * only through the setters.
     */
    private PlanManager planManager;
    private CachedPlanManager cachedPlanManager;
    private BuildDefinitionConverter buildDefinitionConverter;
    private TransactionTemplate transactionTemplate;
    private TaskConfigurationService taskConfigurationService;
    private BuildDefinitionManager buildDefinitionManager;
    private ArtifactDefinitionManager artifactDefinitionManager;
    private ServerLifecycleManager serverLifecycleManager;
    private DeploymentProjectService deploymentProjectService;
    private VariableDefinitionManager variableDefinitionManager;
    private VariableConfigurationService variableConfigurationService;
    private NotificationManager notificationManager;
    private EnvironmentService environmentService;
    private EnvironmentTaskService environmentTaskService;
    private UserManager userManager;
    private LoginUriProvider loginUriProvider;
    private EventPublisher eventPublisher;
    private CustomVariableContext customVariableContext;
    String sync="";

    @NotNull
    @Override
    abstract public BuildContext call() throws InterruptedException, Exception;

    public CustomVariableContext getCustomVariableContext() {
        return customVariableContext;
    }

    /**
     * Each setter here stores the reference as given, with no null check and no copy, so a later
     * call replaces the earlier service for every following use by the subclass.
     */
    public void setCustomVariableContext(CustomVariableContext customVariableContext) {
        this.customVariableContext = customVariableContext;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public void setUserManager(UserManager userManager) {
        this.userManager = userManager;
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


}
