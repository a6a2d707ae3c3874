/*
 * Answers the room controller's pending request with the given room's JSON form and an ok status,
 * written straight into request.response before the callback fires.
 */
package com.garbevan.ui.controller;

import com.garbevan.Room;

import org.json.JSONException;
import org.json.JSONObject;

final class CurrentRoomCallback implements ResultCallback {
	final RoomControllerImpl roomController;

	private final Room room;

	CurrentRoomCallback(final RoomControllerImpl roomController, Room room) {
		this.roomController = roomController;
		this.room = room;
	}

	@Override
	public final void execute() {
		JSONObject json = new JSONObject();
		try {
			json.put("current_room",
					room.JsonRepresentation());
			json.put("status", "ok");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		roomController.request.response = json.toString();
		roomController.request.performCallback();
	}
}
