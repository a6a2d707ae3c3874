package com.garbevan.api.networklmpl.http.models;

import org.json.JSONObject;

/**
 * Leaderboard of the master data. sort_by is "max", "min", "latest" or another value for a sum.
 * A null json gives an empty model.
 */
public class LeaderboardModel {

	public int id = 0;
	public String name = null;
	public String format = null;
	public String sort_by = null;

	public LeaderboardModel(JSONObject json) {
		if (json == null) {
			return;
		}
		this.id = json.optInt("id");
		this.name = json.optString("name", null);
		this.format = json.optString("format", null);
		this.sort_by = json.optString("sort_by", null);
	}

}
