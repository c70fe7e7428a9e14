/*
 * Names the conditions an evaluator can check; licensing is the only one.
 */
package org.ixmezo.bamboo.conditions;

public enum ConditionType {
	LICENSED
}
