// Stands in for the host's BuildContext: the plug-in only names this type.
package com.atlassian.bamboo.v2.build;

public interface BuildContext {
}
