/*
 * Reads one item from JSON into private fields that are exposed only through getters. With a null
 * json the fields keep their defaults: null strings, max_quantity 0 and an empty screenshot array.
 */
package com.garbevan.api.networklmpl.http.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Item of the master data. A null json gives an empty model.
 */
public class ItemModel {

	private String id = null;
	private String name = null;
	private String description = null;
	private String icon_url = null;
	private long max_quantity = 0;
	private String category_id = null;
	/**
	 * Starts as an empty array rather than null, so getScreenshot_urls never returns null.
	 */
	private String[] screenshot_urls = new String[0];

	public ItemModel(JSONObject json) {
		if (json == null) {
			return;
		}
		this.id = json.optString("id", null);
		this.name = json.optString("name", null);
		this.description = json.optString("description", null);
		this.icon_url = json.optString("icon_url", null);
		// A missing or non-numeric "max_quantity" gives 0.
		this.max_quantity = json.optLong("max_quantity", 0);
		this.category_id = json.optString("category_id", null);
		JSONArray urls = json.optJSONArray("screenshot_urls");
		if (urls != null) {
			// The array takes the JSON array's length, so two URLs give a two-element array, each
			// read as text by optString.
			this.screenshot_urls = new String[urls.length()];
			for (int i = 0; i < urls.length(); i++) {
				this.screenshot_urls[i] = urls.optString(i);
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public long getMax_quantity() {
		return max_quantity;
	}

	/**
	 * Returns the model's own array, so changes made by the caller show up in this model.
	 */
	public String[] getScreenshot_urls() {
		return screenshot_urls;
	}

	public String getCategoryId() {
		return category_id;
	}

}
