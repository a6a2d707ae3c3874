package com.garbevan;

import com.garbevan.api.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The privacy policy agreement the server holds for the user.
 */
public class Agreement implements JSONSerializable {
	private String createdAt;

	/**
	 * Reads {"created_at": ...}; a null object (no agreement yet) leaves it null.
	 */
	public Agreement(JSONObject json) {
		if (json != null) createdAt = JSONUtil.optString(json, "created_at", null);
	}

	public String getCreatedAt() {
		return createdAt;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		try {
			object.put("created_at", createdAt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
