/*
 * Handles join results on the network path. Failures and exceptions release the "joinNetwork"
 * lock, and a failed quick match is retried by creating a room. A members reply adds those
 * memberships to the current room and starts UDP pairing with the room controller as listener.
 */
package com.garbevan.ui.controller;

import com.garbevan.Global;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullRoomManagerListener;

import java.util.List;

final class RoomJoinNetworkListener extends NullRoomManagerListener {
	final RoomControllerImpl roomController;

	private final GarbevanController garbevan;

	RoomJoinNetworkListener(final RoomControllerImpl roomController, ManagerListener defaultListener, GarbevanController garbevan) {
		super(defaultListener);
		this.roomController = roomController;

		this.garbevan = garbevan;
	}

	@Override
	public final void onException(Exception exn) {
		Global.setButtonsLock(false, "joinNetwork");
		super.onException(exn);
		// Unlike onFailure, an exception clears the quick-match flag instead of creating a room.
		roomController.mNowTryingToQuickMatch = false;
	}

	@Override
	public final void onFailure(GarbevanError error) {
		Global.setButtonsLock(false, "joinNetwork");
		if (roomController.mNowTryingToQuickMatch) {
			roomController.createQuickMatchRoom();
		} else {
			super.onFailure(error);
		}
	}

	@Override
	public final void onRoomGetMembersSuccess(List memberships) {
		garbevan.getCurrentRoom().addMembershipFromList(memberships);

		garbevan.setInternetMatchPairingListener(roomController);
		garbevan.setRoomUpdateListener(roomController);
		// Both listeners point at the controller before pairing starts.
		garbevan.getUDPController().startPairing(roomController);
	}
}
