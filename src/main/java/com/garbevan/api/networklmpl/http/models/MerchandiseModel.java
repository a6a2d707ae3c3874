/*
 * Copies seven fields from a JSON object into public fields with optString and optLong, so a
 * missing key gives an empty string or 0 instead of the null and 0 initial values.
 */
package com.garbevan.api.networklmpl.http.models;

import org.json.JSONObject;

public class MerchandiseModel {

	public String id = null;
	public String name = null;
	public String item_id = null;
	public String description = null;

	public long multiple = 0;
	public String min_version = null;
	public String max_version = null;

	public MerchandiseModel(JSONObject json) {

		this.id = json.optString("id");
		this.name = json.optString("name");
		this.item_id = json.optString("item_id");
		this.description = json.optString("description");
		this.multiple = json.optLong("multiple");
		this.min_version = json.optString("min_version");
		this.max_version = json.optString("max_version");

	}

}
