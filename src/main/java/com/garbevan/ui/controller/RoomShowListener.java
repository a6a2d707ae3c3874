/*
 * On a successful room show, fetches the room members' icon URLs and leaves the reply to
 * RoomIconCallback, which responds and completes this listener.
 */
package com.garbevan.ui.controller;

import com.garbevan.Room;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullRoomManagerListener;

final class RoomShowListener extends NullRoomManagerListener {
	final RoomControllerImpl roomController;

	RoomShowListener(final RoomControllerImpl roomController, ManagerListener defaultListener) {
		super(defaultListener);
		this.roomController = roomController;
	}

	@Override
	public final void onRoomShowSuccess(Room room) {
		roomController.getRoomMemberIconUrl(room, new RoomIconCallback(this, room));
	}
}
