/*
 * Parses a session response. id, public_id, created_at and userkey are optional and fall back to
 * null when absent. user, game and splashes are required, and a missing or wrongly typed value
 * throws JSONException. Splash entries that fail to parse are dropped by
 * SplashModel.splashModelsFromArray instead of failing the whole session.
 */
package com.garbevan.api.networklmpl.http.models;

import com.garbevan.Game;
import com.garbevan.User;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionModel {

	public String id = null;
	public String public_id = null;
	public String created_at = null;
	public UserModel user = null;
	public Game  game = null;
	public List splashes = null;
	public String encryptedUserkey = null;

	public SessionModel(JSONObject json) throws JSONException {
		super();

		this.id = json.optString("id", null);
		this.public_id = json.optString("public_id", null);
		this.created_at = json.optString("created_at", null);

		this.encryptedUserkey = json.optString("userkey", null);

		this.user = new UserModel(json.getJSONObject("user"));
		this.game = new Game(json.getJSONObject("game"));

		JSONArray splashes = json.getJSONArray("splashes");
		this.splashes = SplashModel.splashModelsFromArray(splashes);

	}

	@Override
	public String toString() {
		// Builds a new User from this.user on every call, and the string includes the userkey.
		return String.format("PrivateID:%s PublicID:%s CreateAt:%s UserKey:%s User:%s",
								id, public_id, created_at, encryptedUserkey, new User(this.user).toString());
	}

}
