/*
 * Parses one back channel event into a topic plus a Data holder, which may carry a membership, a
 * maxed_out flag and a Match with its list of users. For example, {"topic":"/room/1/join"} gives
 * topic "/room/1/join" and a default Data.
 */
package com.garbevan.api.networklmpl.http.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event of the TCP back channel: {"topic":"/room/<id>/join","data":{...}}. Missing parts
 * stay null (maxed_out false).
 */
public class EventModel {

	public String topic = null;
	public Data data = new Data();

	public EventModel(JSONObject json) throws JSONException {
		// After construction topic is never null: a missing "topic" gives the empty string.
		this.topic = json.optString("topic", "");
		JSONObject data = json.optJSONObject("data");
		// "data" that is missing or not an object keeps the default Data, so callers can read data
		// without a null check.
		if (data != null) {
			this.data = new Data(data);
		}
	}

	public static class Data {
		public MembershipModel membership = null;
		public boolean maxed_out = false;
		public Match match = null;

		Data() {
		}

		Data(JSONObject json) throws JSONException {
			JSONObject membership = json.optJSONObject("membership");
			if (membership != null) {
				this.membership = new MembershipModel(membership);
			}
			// A missing or non-boolean "maxed_out" reads as false.
			this.maxed_out = json.optBoolean("maxed_out", false);
			JSONObject match = json.optJSONObject("match");
			if (match != null) {
				this.match = new Match(match);
			}
		}
	}

	public static class Match {
		public ArrayList<UserModel> users = new ArrayList<UserModel>();

		Match(JSONObject json) throws JSONException {
			JSONArray users = json.optJSONArray("users");
			// A missing or non-array "users" skips the loop and leaves the list empty, while an
			// element that is not an object throws JSONException.
			for (int i = 0; users != null && i < users.length(); i++) {
				this.users.add(new UserModel(users.getJSONObject(i)));
			}
		}
	}

}
