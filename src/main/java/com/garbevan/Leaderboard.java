package com.garbevan;

import com.garbevan.api.networklmpl.http.models.LeaderboardModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Value object of a leaderboard of the game's master data.
 */
public class Leaderboard implements JSONSerializable {
	private int id;
	private String name;
	/** How a user's scores combine: "max", "min", "latest"; anything else sums them. */
	private String sortBy;
	/** Wire name of the LeaderboardFormat, such as "time_sec". */
	private String format;

	public Leaderboard(LeaderboardModel model) {
		id = model.id;
		name = model.name;
		sortBy = model.sort_by;
		format = model.format;
	}

	public int getLeaderboardId() {
		return id;
	}
	public String getSortBy() {
		return sortBy;
	}
	/**
	 * An unknown or missing format reads as integer scores.
	 */
	public LeaderboardFormat getFormat() {
		LeaderboardFormat leaderboardFormat = LeaderboardFormat.valueOfFormat(format);
		return leaderboardFormat != null ? leaderboardFormat : LeaderboardFormat.LeaderboardFormatInteger;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		try {
			object.put("id", id);
			object.put("name", name);
			object.put("sort_by", sortBy);
			object.put("format", format);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
