package org.ixmezo.entity;

/**
 * A key and a name, as the views list jobs.
 */
public class GenericBambooEntity {
	private String key;
	private String name;

	/**
	 * Key and name are kept as given, with no null check.
	 */
	public GenericBambooEntity(String key, String name) {
		this.key = key;
		this.name = name;
	}
	public String getKey() {
		return key;
	}
	public String getName() {
		return name;
	}
}
