/*
 * Plan configuration plugin that applies only to jobs, and only while the LICENSED condition
 * holds. On every call, isApplicableTo builds a fresh ConditionEvaluatorImpl from the injected
 * license manager and evaluates that condition before checking the plan type.
 */
package org.ixmezo.variableprocessor;

import com.atlassian.bamboo.plan.cache.ImmutableJob;
import com.atlassian.bamboo.plan.cache.ImmutablePlan;
import com.atlassian.bamboo.plan.configuration.MiscellaneousPlanConfigurationPlugin;
import com.atlassian.bamboo.v2.build.BaseBuildConfigurationAwarePlugin;
import com.atlassian.upm.api.license.PluginLicenseManager;

import org.jetbrains.annotations.NotNull;
import org.ixmezo.bamboo.conditions.ConditionEvaluator;
import org.ixmezo.bamboo.conditions.ConditionEvaluatorImpl;
import org.ixmezo.bamboo.conditions.ConditionType;

public  class DynamicConfigurator    extends BaseBuildConfigurationAwarePlugin implements MiscellaneousPlanConfigurationPlugin {
 /**
  * Package-private field set through setLicenseManager; it is handed to the evaluator as it
  * stands, even if it is still null.
  */
 PluginLicenseManager licenseManager;

    public boolean isApplicableTo(@NotNull final ImmutablePlan plan) {
      ConditionEvaluator eval=new ConditionEvaluatorImpl(this.getLicenseManager());
      if (!(eval.evaluate(ConditionType.LICENSED))) return false;

      return plan instanceof ImmutableJob;
    } 
 public PluginLicenseManager getLicenseManager() {
        return licenseManager;
    }

    public void setLicenseManager(PluginLicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }
}
