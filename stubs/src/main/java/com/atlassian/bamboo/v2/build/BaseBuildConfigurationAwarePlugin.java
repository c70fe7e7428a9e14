// Stands in for the host's BaseBuildConfigurationAwarePlugin base class.
package com.atlassian.bamboo.v2.build;

public abstract class BaseBuildConfigurationAwarePlugin {
}
