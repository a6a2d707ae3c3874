package com.garbevan.api.networklmpl.http.models;

import org.json.JSONObject;

/**
 * Item category of the master data. A null json gives an empty model.
 */
public class ItemCategoryModel {

	public String id = null;
	public String name = null;
	public boolean is_coin = false;

	public ItemCategoryModel(JSONObject json) {
		if (json == null) {
			return;
		}
		this.id = json.optString("id", null);
		this.name = json.optString("name", null);
		this.is_coin = json.optBoolean("is_coin", false);
	}

}
