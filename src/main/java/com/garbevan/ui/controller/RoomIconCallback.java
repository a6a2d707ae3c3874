/*
 * Runs after a shown room's member icon URLs are fetched. It sets up the room's listeners on the
 * controller, replies with the room JSON and an ok status, and completes the parent
 * RoomShowListener.
 */
package com.garbevan.ui.controller;

import com.garbevan.Room;

import org.json.JSONException;
import org.json.JSONObject;

final class RoomIconCallback implements ResultCallback {
	final RoomShowListener parent;

	private final Room room;

	RoomIconCallback(RoomShowListener parent, Room room) {
		this.parent = parent;
		this.room = room;
	}

	@Override
	public final void execute() {
		parent.roomController.setupSomeListeners(room);

		JSONObject json = new JSONObject();
		try {
			json.put("status",
					"ok");
			json.put("room",
					room.JsonRepresentation());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parent.roomController.request.response = json.toString();
		parent.roomController.request.performCallback();
		parent.delegateOnComplete();
	}
}
