package com.garbevan;

import com.garbevan.api.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Value object of a grade (match rank) of the game's master data.
 */
public class Grade implements JSONSerializable {
	private int id;
	private String name;
	/** Grade points from which this grade is held. */
	private int point;

	/**
	 * The id may come as a number or as its string; a missing or empty one is 0.
	 */
	public Grade(JSONObject json) {
		if (json == null) json = new JSONObject();
		id = json.optInt("id");
		name = JSONUtil.optString(json, "name", null);
		point = json.optInt("point");
	}

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public int getPoint() {
		return point;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		try {
			object.put("id", id);
			object.put("name", name);
			object.put("point", point);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
