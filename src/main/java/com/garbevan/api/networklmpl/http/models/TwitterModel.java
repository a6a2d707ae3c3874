/*
 * Reads a Twitter account's id and screen name from JSON, falling back to 0 and null when the keys
 * are absent.
 */
package com.garbevan.api.networklmpl.http.models;

import org.json.JSONObject;

public class TwitterModel {

	public int id = 0;
	public String screen_name = null;

	public TwitterModel(JSONObject json) {
		this.id = json.optInt("id", 0);
		this.screen_name = json.optString("screen_name", null);
	}

}
