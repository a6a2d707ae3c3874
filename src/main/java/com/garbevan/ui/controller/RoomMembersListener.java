/*
 * Receives the member list for the room joined through RoomFindListener and merges it into the
 * current room. The owner is then left waiting for others, while a joiner starts internet pairing.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.R;
import com.garbevan.api.manager.NullRoomManagerListener;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.List;

final class RoomMembersListener extends NullRoomManagerListener {
	final RoomFindListener parent;
	private final GarbevanController garbevan;

	RoomMembersListener(RoomFindListener parent, GarbevanController garbevan) {
		this.parent = parent;
		this.garbevan = garbevan;

	}

	@Override
	public final void onException(Exception exn) {
		PNLog.w(LogFilter.ROOM, "onException");
		super.onException(exn);
	}

	@Override
	public final void onFailure(GarbevanError error) {
		PNLog.w(LogFilter.ROOM, "onFailure");
		super.onFailure(error);
	}

	@Override
	public final void onRoomGetMembersSuccess(List memberships) {
		PNLog.w(LogFilter.ROOM, "onGetRoomMembers");

		garbevan.getCurrentRoom().addMembershipFromList(memberships);
		// Owner waits for others
		if (parent.roomController.mIsOwner) {
			parent.roomController.updateMessage(R.string.PN_MATCH_WAITING_FOR_OTHER_PLAYERS);
		} else {
			// A joiner that gets a null or empty list returns here without starting pairing.
			if (memberships == null || memberships.size() == 0) return;
			garbevan.startInternetMatchPairing(parent.roomController);
		}

		delegateOnComplete();
	}

}
