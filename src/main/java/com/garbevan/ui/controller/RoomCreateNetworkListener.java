/*
 * Completes a network room-creation request. On success it marks the controller as owner and
 * joined, replies with the room name and, for quick matches, arms automatic starting. On success,
 * failure and exception alike it releases the "createNetwork" button lock.
 */
package com.garbevan.ui.controller;

import com.garbevan.Global;
import com.garbevan.GarbevanError;
import com.garbevan.R;
import com.garbevan.Room;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullRoomManagerListener;

import org.json.JSONException;
import org.json.JSONObject;

final class RoomCreateNetworkListener extends NullRoomManagerListener {
	final RoomControllerImpl roomController;

	/**
	 * True when the room is created as part of a quick match, which adds the auto-start setup on
	 * success.
	 */
	private final boolean quickMatch;

	RoomCreateNetworkListener(final RoomControllerImpl roomController, ManagerListener listener, boolean quickMatch) {
		super(listener);
		this.roomController = roomController;
		this.quickMatch = quickMatch;
	}

	@Override
	public final void onException(Exception exn) {
		Global.setButtonsLock(false, "createNetwork");
		super.onException(exn);
		// The quick-match flag is cleared after the base listener has handled the error, so a
		// failed creation ends the quick-match attempt.
		roomController.mNowTryingToQuickMatch = false;
	}

	@Override
	public final void onFailure(GarbevanError error) {
		Global.setButtonsLock(false, "createNetwork");
		super.onFailure(error);
		roomController.mNowTryingToQuickMatch = false;
	}

	@Override
	public final void onRoomCreateSuccess(Room room) {
		roomController.mIsOwner = true;
		roomController.mIsJoined = true;
		roomController.updateMessage(R.string.PN_UI_Rematch_Waiting_for_other_players);

		roomController.setupSomeListeners(room);

		// Succeeded creating room
		JSONObject json = new JSONObject();
		try {
			json.put("status", "ok");
			json.put("room_name", room.getRoomName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// For a quick match the room id drives the auto-start setup and a progress message is
		// sent. Otherwise only the room name reply is sent.
		if (quickMatch) {
			roomController.setupAutoStartingMechanismForQuickMatch(room
					.getRoomId());
			roomController.onProgressMessageUpdate("Has been called room/create");
		}
		// The lock is released before the response callback fires, so the buttons are usable again
		// when the caller sees the reply.
		Global.setButtonsLock(false, "createNetwork");
		roomController.request.response = json.toString();
		roomController.request.performCallback();
		delegateOnComplete();
	}
}
