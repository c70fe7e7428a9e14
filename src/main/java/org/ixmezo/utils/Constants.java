/*
 * Holds the plugin key string as a public static field, shared across the plugin.
 */
package org.ixmezo.utils;

public class Constants {
	public static String PLUGIN_KEY="org.ixmezo.dynamicPlans:dslTask";
	
 
}
