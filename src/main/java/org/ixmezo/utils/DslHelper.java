/*
 * Builds Bamboo runtime task definitions from stored task definitions and finds the task list of a
 * job or a deployment environment. The three services are looked up lazily from the Spring
 * container by bean name on the first getter call, unless a setter supplied them first, and the
 * methods use the getters rather than the fields. FromTaskDefinition resolves the task's plugin
 * module through getTaskDescriptor, then lets that module supply runtime context, runtime data and
 * the test-results flag.
 */
package org.ixmezo.utils;

import com.atlassian.bamboo.build.Job;
import com.atlassian.bamboo.deployments.environments.Environment;
import com.atlassian.bamboo.deployments.environments.service.EnvironmentService;
import com.atlassian.bamboo.plan.Plan;
import com.atlassian.bamboo.plan.PlanManager;
import com.atlassian.bamboo.task.RuntimeTaskDataProvider;
import com.atlassian.bamboo.task.TaskDefinition;
import com.atlassian.bamboo.task.TaskModuleDescriptor;
import com.atlassian.bamboo.task.TaskTestResultsSupport;
import com.atlassian.bamboo.task.runtime.RuntimeTaskDefinition;
import com.atlassian.bamboo.task.runtime.RuntimeTaskDefinitionImpl;
import com.atlassian.bamboo.util.Narrow;
import com.atlassian.bamboo.v2.build.CommonContext;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.spring.container.ContainerManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public class DslHelper {
	private PluginAccessor pluginAccessor;
	private EnvironmentService environmentService;
	private PlanManager planManager;
	 
	public EnvironmentService getEnvironmentService(){
		if(environmentService==null){
			
			// The container is asked only while the field is null and the result is cached; if the
			// container returns null, the lookup repeats on the next call.
			environmentService=(EnvironmentService) ContainerManager.getComponent("environmentService");
		}
		return  environmentService;
	}
	public void setEnvironmentService(EnvironmentService environmentService){
		this.environmentService=environmentService;
	}
	
	public PlanManager getPlanManager(){
		if(planManager==null){
			planManager=(PlanManager)ContainerManager.getComponent("planManager");
		}
		return planManager;
	}
	public void setPlanManager(PlanManager planManager){
		this.planManager=planManager;
	}
	
	public PluginAccessor getPluginAccessor() {
		if(pluginAccessor==null){
			pluginAccessor=(PluginAccessor)ContainerManager.getComponent("pluginAccessor");
		}
        return pluginAccessor;
    }
	 public void setPluginAccessor(PluginAccessor pluginAccessor) {
        this.pluginAccessor=pluginAccessor;
    }
	 
	 
	 /**
	  * Passes a null CommonContext, so the module's runtime data provider receives null as its
	  * context.
	  */
	 public RuntimeTaskDefinition FromTaskDefinition(TaskDefinition task ){
		 return FromTaskDefinition(task,null);
	 }
	 public RuntimeTaskDefinition FromTaskDefinition(TaskDefinition taskDefinition, CommonContext commonContext)
	    {
	      // The runtime definition is created before the module lookup, so it is still returned
	      // when no enabled module matches the plugin key, just without the module-supplied
	      // runtime context, runtime data or test-results flag.
	      RuntimeTaskDefinitionImpl runtimeTaskDefinition = new RuntimeTaskDefinitionImpl(taskDefinition);
	      TaskModuleDescriptor taskDescriptor = getTaskDescriptor(taskDefinition.getPluginKey());
	      if (taskDescriptor != null)
	      {
	        try
	        {
	          RuntimeTaskDataProvider runtimeConfigurator = 
	            taskDescriptor.getRuntimeTaskDataProvider();
	          if (runtimeConfigurator != null)
	          {
	            // populateRuntimeTaskData runs before createRuntimeTaskData on the same definition
	            // and context; the first result becomes the runtime context and the second the
	            // runtime data.
	            runtimeTaskDefinition.setRuntimeContext(runtimeConfigurator.populateRuntimeTaskData(runtimeTaskDefinition, commonContext));
	            runtimeTaskDefinition.setRuntimeData(runtimeConfigurator.createRuntimeTaskData(runtimeTaskDefinition, commonContext));
	          }
	          TaskTestResultsSupport taskTestResultsSupport = 
	            Narrow.downTo(taskDescriptor.getTaskConfigurator(), TaskTestResultsSupport.class);
	          if (taskTestResultsSupport != null) {
	            runtimeTaskDefinition.setProducesTestResults(taskTestResultsSupport.taskProducesTestResults(taskDefinition));
	          }
	        }
	        catch (Throwable e)
	        {
	          // Any Throwable from the module, checked or unchecked, is rethrown wrapped in a
	          // RuntimeException with the original kept as its cause.
	          throw new RuntimeException(e);
	        }
	      }
	      return runtimeTaskDefinition;
	    }
	  public TaskModuleDescriptor getTaskDescriptor(@Nullable String pluginKey)
	    {
	      // A null or empty key returns null without touching the plugin accessor; otherwise the
	      // enabled module registered under the key is cast to TaskModuleDescriptor via
	      // Narrow.reinterpret.
	      if (StringUtils.isNotEmpty(pluginKey))
	      {
	        ModuleDescriptor<?> descriptor = getPluginAccessor().getEnabledPluginModule(pluginKey);
	        return (TaskModuleDescriptor)Narrow.<ModuleDescriptor<?>>reinterpret(descriptor, TaskModuleDescriptor.class);
	      }
	      return null;
	    }

	// The key is either a job key (PROJECT-PLAN-JOB) or a numeric deployment environment id.
	public  List<TaskDefinition> getTaskDefinitions( String key){
 		try{
			 Plan p=null;
			 Environment sourceEnv=null;
			 // Both patterns are tested in turn. PROJ-PLAN-JOB matches only the first and loads a
			 // Job, while 12345 matches only the second, since a digits-only key can contain no
			 // dash. An empty key matches the digit pattern, Long.parseLong throws, and the catch
			 // below turns that into null.
			 if(key.matches(".*-.*-.*"))
				p= this.getPlanManager().getPlanByKey(key, Job.class);
			 if(key.matches("[0-9]*") )
				 sourceEnv=this.getEnvironmentService().getEnvironment(Long.parseLong(key));
			List<TaskDefinition> lst=null;
			 if(p!=null) lst= p.getBuildDefinition().getTaskDefinitions();
			 // At most one lookup can have run, so at most one of these assignments applies; if
			 // neither found anything, the result stays null.
			 if(sourceEnv!=null) lst=sourceEnv.getTaskDefinitions();
			 return lst;
		}catch(Exception ex){ex.printStackTrace();}
		return null;
	}

}
