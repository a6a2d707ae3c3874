/*
 * Writes the room search reply once member image URLs are fetched. Each room gets a new Lobby
 * carrying the search's lobby id and is serialized. The array goes under "rooms" before the
 * parent's request callback and completion run.
 */
package com.garbevan.ui.controller;

import com.garbevan.Lobby;
import com.garbevan.Room;
import com.garbevan.api.manager.UserManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RoomsJsonListener implements UserManager.getImageURLListUserListener {
	final RoomFindImageListener parent;

	private final List rooms;
	private final int lobbyId;

	RoomsJsonListener(RoomFindImageListener parent, List rooms, int lobbyId) {
		this.parent = parent;

		this.rooms = rooms;
		this.lobbyId = lobbyId;
	}

	@Override
	public final void onComplete(List users) {
		JSONObject json = new JSONObject();
		JSONArray roomArray = new JSONArray();
		for (java.lang.Object o : rooms) {
			Room room = (Room) o;
			Lobby lobby = new Lobby();
			lobby.setId(lobbyId);
			room.setLobby(lobby);
			JSONObject roomJSON = room.JsonRepresentation();
			roomArray.put(roomJSON);
		}
		try {
			json.put("rooms", roomArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parent.roomController.request.response = json.toString();
		parent.roomController.request.performCallback();
		parent.delegateOnComplete();
	}
}
