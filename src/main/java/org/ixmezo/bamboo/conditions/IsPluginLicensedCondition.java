/*
 * Web resource condition that is true when the evaluator passed to the constructor reports the
 * LICENSED condition; the evaluator is asked again on every check.
 */
package org.ixmezo.bamboo.conditions;

import com.atlassian.plugin.webresource.condition.SimpleUrlReadingCondition;

public class IsPluginLicensedCondition extends SimpleUrlReadingCondition {
	private ConditionEvaluator conditionEvaluator;
	
	public IsPluginLicensedCondition(ConditionEvaluator conditionEvaluator) {
		this.conditionEvaluator = conditionEvaluator;
	}
	@Override
	protected boolean isConditionTrue() {
		return conditionEvaluator.evaluate(ConditionType.LICENSED);
	}
	@Override
	protected String queryKey() {
		return "cvbamdsldynamicplugin";
	}
}
