/*
 * Checks that with a freshly built PluginLicenseManager three checks give false: the LICENSED
 * condition, IsPluginLicensedCondition around it, and DynamicConfigurator.isApplicableTo for a
 * job.
 */
package org.ixmezo.bamboo.conditions;

import static org.junit.Assert.assertFalse;

import com.atlassian.bamboo.build.Job;
import com.atlassian.bamboo.plan.TopLevelPlan;
import com.atlassian.upm.api.license.PluginLicenseManager;
import org.ixmezo.variableprocessor.DynamicConfigurator;
import org.junit.Test;

public class LicenceTest {
    @Test
    public void nothingIsLicensedWithTheHostsLicenceManager() {
        PluginLicenseManager licenseManager = new PluginLicenseManager();
        // evaluate maps an absent licence and an invalid one alike to false, through orElse(false)
        // and isValid.
        assertFalse(new ConditionEvaluatorImpl(licenseManager).evaluate(ConditionType.LICENSED));
        assertFalse(new IsPluginLicensedCondition(new ConditionEvaluatorImpl(licenseManager)).isConditionTrue());

        DynamicConfigurator configurator = new DynamicConfigurator();
        configurator.setLicenseManager(licenseManager);
        assertFalse(configurator.isApplicableTo(new Job(new TopLevelPlan("PROJ-PLAN", "Plan"), "JOB1", "Job")));
    }
}
