/*
 * Rank reads a leaderboard entry from server JSON, where the score travels under "value", and
 * toJSONObject writes it back under the same keys. setScore returns this, so a score can be set in
 * a chain after the no-argument constructor.
 */
package com.garbevan;

import com.garbevan.api.networklmpl.http.models.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's score and its rank on a leaderboard.
 */
public class Rank implements JSONSerializable {
	private int leaderboardId;
	private long score;
	private int rank;
	private User user;

	public Rank() {}

	/**
	 * Reads {"leaderboard_id": ..., "value": score, "rank": ..., "user": {...}}; a missing user
	 * stays null.
	 */
	public Rank(JSONObject json) {
		leaderboardId = json.optInt("leaderboard_id");
		score = json.optLong("value");
		rank = json.optInt("rank");
		// Missing leaderboard_id, value or rank keys read as 0 through optInt and optLong. A user
		// object that UserModel cannot parse is logged and leaves user null, as if it were absent.
		JSONObject userJson = json.optJSONObject("user");
		if (userJson != null) {
			try {
				user = new User(new UserModel(userJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getLeaderboardId() {
		return leaderboardId;
	}
	public long getScore() {
		return score;
	}
	public Rank setScore(long score) {
		this.score = score;
		return this;
	}
	public User getUser() {
		return user;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		try {
			object.put("leaderboard_id", leaderboardId);
			object.put("value", score);
			object.put("rank", rank);
			if (user != null) object.put("user", user.toJSONObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public String toString() {
		return "Rank [leaderboardId=" + leaderboardId + ", score=" + score + ", rank=" + rank
				+ ", user=" + user + "]";
	}
}
