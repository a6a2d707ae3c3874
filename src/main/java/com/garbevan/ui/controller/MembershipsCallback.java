/*
 * Replies to the room controller's pending request with the room's memberships and an ok status,
 * reports progress, and fires the request callback.
 */
package com.garbevan.ui.controller;

import com.garbevan.Room;

import org.json.JSONException;
import org.json.JSONObject;

final class MembershipsCallback implements ResultCallback {
	final RoomControllerImpl roomController;

	private final Room room;

	MembershipsCallback(final RoomControllerImpl roomController, Room room) {
		this.roomController = roomController;
		this.room = room;
	}

	@Override
	public final void execute() {
		JSONObject json = new JSONObject();
		try {
			json.put("memberships",
					roomController.getMemberships(room));
			json.put("status",
					"ok");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The progress message goes out before the response is set, so it is seen before the
		// request completes.
		roomController.onProgressMessageUpdate("Has been called room/members");

		roomController.request.response = json.toString();
		roomController.request.performCallback();
	}
}
