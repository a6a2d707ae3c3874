package com.garbevan;

import com.garbevan.api.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A match the server started or finished for a room.
 */
public class Match implements JSONSerializable {
	private String id;
	private String roomId;

	/**
	 * Reads {"id": ..., "room_id": ...} of the server's "match"; a null reply is an empty match.
	 */
	public Match(JSONObject json) {
		if (json == null) return;
		id = JSONUtil.optString(json, "id", null);
		roomId = JSONUtil.optString(json, "room_id", null);
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		try {
			object.put("id", id);
			object.put("room_id", roomId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
