// Stands in for the host's BaseConfigurableBuildPlugin base class.
package com.atlassian.bamboo.v2.build;

/**
 * Declares no methods, unlike the host's base class.
 */
public abstract class BaseConfigurableBuildPlugin {
}
