package org.ixmezo.bamboo.conditions;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

public class ConditionEvaluatorImpl implements ConditionEvaluator {
	private PluginLicenseManager licenseManager;

	public ConditionEvaluatorImpl(PluginLicenseManager licenseManager) {
		this.licenseManager = licenseManager;
	}
	// LICENSED holds only when a licence is held and that licence is valid.
	public boolean evaluate(ConditionType conditionType) {
		if (conditionType == ConditionType.LICENSED) {
			return licenseManager.getLicense().map(PluginLicense::isValid).orElse(false);
		}
		// Every condition type other than LICENSED evaluates to false.
		return false;
	}
}
