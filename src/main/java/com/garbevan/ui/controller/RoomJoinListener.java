/*
 * Handles the reply to a room join. On success it records that the controller joined as a
 * non-owner and merges the returned memberships into the current room. It answers with the room
 * name and, during a quick match, arms automatic starting. Exceptions and failures delete all
 * internet pairings, stop heartbeats and release the "joinRoom" lock.
 */
package com.garbevan.ui.controller;

import com.garbevan.Global;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullRoomManagerListener;
import com.garbevan.api.networklmpl.udp.UDPController;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.List;

final class RoomJoinListener extends NullRoomManagerListener {
	final RoomControllerImpl roomController;

	RoomJoinListener(final RoomControllerImpl roomController, ManagerListener defaultListener) {
		super(defaultListener);
		this.roomController = roomController;
	}

	@Override
	public final void onException(Exception exn) {
		PNLog.w(LogFilter.ROOM, "joinRoom. onException. exn is " + exn.getMessage());
		GarbevanController.getInstance().deleteInternetMatchAllPairing();
		UDPController.forbidHeartBeat();
		Global.setButtonsLock(false, "joinRoom");
		super.onException(exn);
	}

	@Override
	public final void onFailure(GarbevanError error) {
		PNLog.w(LogFilter.ROOM, "joinRoom. onFailure. error is " + error.code);
		GarbevanController.getInstance().deleteInternetMatchAllPairing();
		UDPController.forbidHeartBeat();
		Global.setButtonsLock(false, "joinRoom");
		// During a quick match a failed join falls back to creating a new room, and the base
		// listener is not told about the error.
		if (roomController.mNowTryingToQuickMatch) {
			roomController.createQuickMatchRoom();
		} else {
			super.onFailure(error);
		}
	}

	@Override
	public final void onRoomJoinSuccess(List memberships) {
		PNLog.i(LogFilter.ROOM, "joinRoom. onJoined");

		roomController.mIsOwner = false;
		roomController.mIsJoined = true;

		GarbevanController garbevan = GarbevanController.getInstance();
		// Memberships are added to whatever room GarbevanController currently holds, so that room
		// must be set before the join reply arrives.
		garbevan.getCurrentRoom().addMembershipFromList(memberships);

		roomController.request.setAsOkWithObject(
				garbevan.getCurrentRoom().getRoomName(),
				"room_name"
		);
		// The callback fires before the button lock is released and before the quick-match
		// auto-start is set up.
		roomController.request.performCallback();
		Global.setButtonsLock(false, "joinRoom");

		if (roomController.mNowTryingToQuickMatch) {
			roomController.setupAutoStartingMechanismForQuickMatch(garbevan.getCurrentRoom().getRoomId());
			roomController.onProgressMessageUpdate("Has been called room/join");
		}
		delegateOnComplete();
	}
}
