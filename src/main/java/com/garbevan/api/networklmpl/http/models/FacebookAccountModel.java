package com.garbevan.api.networklmpl.http.models;

import org.json.JSONObject;

/**
 * The Facebook account linked to a user: {"id":..., "name":...}.
 */
public class FacebookAccountModel {

	public String id = null;
	public String name = null;

	public FacebookAccountModel(JSONObject json) {
		this.id = json.optString("id", null);
		this.name = json.optString("name", null);
	}

}
