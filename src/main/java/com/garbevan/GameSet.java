package com.garbevan;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a finished match: the grade points each player got, by username.
 */
public class GameSet implements JSONSerializable {
	private final Map<String, Integer> mGradePoints = new HashMap<String, Integer>();

	public GameSet() {}

	public void setGradePoint(String username, int points) {
		mGradePoints.put(username, Integer.valueOf(points));
	}

	/**
	 * {"<username>": points, ...}, the results sent when the match is finished.
	 */
	@Override
	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		try {
			for (Iterator<Map.Entry<String, Integer>> i = mGradePoints.entrySet().iterator(); i.hasNext();) {
				Map.Entry<String, Integer> one = i.next();
				object.put(one.getKey(), one.getValue().intValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public String toString() {
		return "GameSet " + mGradePoints;
	}
}
