package com.garbevan.api.networklmpl.http.models;

import org.json.JSONObject;

/**
 * Lobby of the master data. A null json gives an empty model.
 */
public class LobbyModel {

	public int id = 0;
	public String name = null;

	public LobbyModel(JSONObject json) {
		if (json == null) {
			return;
		}
		this.id = json.optInt("id");
		this.name = json.optString("name", null);
	}

}
