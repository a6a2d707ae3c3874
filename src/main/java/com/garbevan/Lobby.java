/*
 * Lobby holds an id and a name taken from a LobbyModel and writes them under "id" and "name". The
 * no-argument constructor plus setId builds a lobby with only an id, whose name stays null;
 * GameManager.getLobbyFromId matches lobbies by this id.
 */
package com.garbevan;

import com.garbevan.api.networklmpl.http.models.LobbyModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Value object of a match lobby of the game's master data.
 */
public class Lobby implements JSONSerializable {
	private int id;
	private String name;

	public Lobby() {}

	public Lobby(LobbyModel model) {
		id = model.id;
		name = model.name;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		try {
			object.put("id", id);
			object.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
