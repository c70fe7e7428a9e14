// Stands in for the host's TransactionTemplate: the plug-in only names this type.
package com.atlassian.sal.api.transaction;

public interface TransactionTemplate {
}
