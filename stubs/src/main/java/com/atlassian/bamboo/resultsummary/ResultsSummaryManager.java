// Stands in for the host's ResultsSummaryManager: the plug-in only names this type.
package com.atlassian.bamboo.resultsummary;

public interface ResultsSummaryManager {
}
