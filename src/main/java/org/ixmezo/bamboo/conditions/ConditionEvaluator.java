/*
 * Answers yes or no for a given condition type, as decided by the implementation.
 */
package org.ixmezo.bamboo.conditions;

public interface ConditionEvaluator {
	boolean evaluate(ConditionType conditionType);
}
