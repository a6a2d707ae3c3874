package com.garbevan;

import com.garbevan.api.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Value object of an achievement of the game's master data.
 */
public class Achievement implements JSONSerializable {
	private int id;
	private String title;
	private String description;
	/** Points the achievement gives. */
	private int value;
	/** The points as the notification shows them. */
	private String valueString;
	private String iconUrl;
	/** Order in the list of achievements. */
	int position;

	public Achievement(Achievement arg) {
		id = arg.id;
		title = arg.title;
		description = arg.description;
		value = arg.value;
		valueString = arg.valueString;
		iconUrl = arg.iconUrl;
		position = arg.position;
	}

	/**
	 * A missing value_string is the value written as a number.
	 */
	public Achievement(JSONObject json) {
		id = json.optInt("id");
		title = JSONUtil.optString(json, "title", null);
		description = JSONUtil.optString(json, "description", null);
		value = json.optInt("value");
		valueString = JSONUtil.optString(json, "value_string", String.valueOf(value));
		iconUrl = JSONUtil.optString(json, "icon_url", null);
		position = json.optInt("position");
	}

	public int getAchievementId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
	public int getValue() {
		return value;
	}
	public String getValueString() {
		return valueString;
	}
	public String getIconUrl() {
		return iconUrl;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		try {
			object.put("id", id);
			object.put("title", title);
			object.put("description", description);
			object.put("value", value);
			object.put("value_string", valueString);
			object.put("icon_url", iconUrl);
			object.put("position", position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
