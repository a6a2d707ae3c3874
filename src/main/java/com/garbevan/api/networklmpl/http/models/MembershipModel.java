package com.garbevan.api.networklmpl.http.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Room member: id is the member's public session id. ip and user stay null when missing.
 */
public class MembershipModel {

	public String id = null;
	public String ip = null;
	public UserModel user = null;

	public MembershipModel(JSONObject json) throws JSONException {
		this.id = json.optString("id", null);
		this.ip = json.optString("ip", null);
		if (json.has("user") && !json.isNull("user")) {
			this.user = new UserModel(json.getJSONObject("user"));
		}
	}

}
