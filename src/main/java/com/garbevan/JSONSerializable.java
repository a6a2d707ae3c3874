package com.garbevan;

import org.json.JSONObject;

/**
 * A value that can write itself as the JSON object it was read from.
 */
public interface JSONSerializable {
	public JSONObject toJSONObject();
}
