package com.garbevan;

/**
 * A feature the game uses on the server ("essential", "item", "match", "coin", "addon"); it tells
 * which master data is synced.
 */
public class Feature {
	private String key;

	public Feature(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
