/*
 * Holds a version entry with a current flag, a name and a value, built either from JSON, where
 * missing keys become false and empty strings, or as a field-by-field copy of another instance.
 */
package com.garbevan.api.networklmpl.http.models;

import org.json.JSONObject;

public class VersionModel extends Model {

	public boolean isCurrent;
	public String name;
	public String value;

	public VersionModel(VersionModel copy) {
		super();
		this.isCurrent = copy.isCurrent;
		this.name = copy.name;
		this.value = copy.value;
	}

	public VersionModel(JSONObject json) {
		super();

		this.isCurrent = json.optBoolean("is_current", false);
		this.name = json.optString("name", "");
		this.value = json.optString("value", "");

	}

}
