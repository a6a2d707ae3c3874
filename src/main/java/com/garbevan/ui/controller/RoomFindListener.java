/*
 * Drives quick matching after a room search. It stops if the controller has been asked to cancel,
 * and creates its own room when decideRoomToJoin finds none. Otherwise it joins the chosen room by
 * wiring its game session into UDP and requesting its members, which RoomMembersListener then
 * handles.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.Room;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullRoomManagerListener;
import com.garbevan.api.networklmpl.udp.UDPConnectionService;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.List;

final class RoomFindListener extends NullRoomManagerListener {
	final RoomControllerImpl roomController;

	private final int lobbyId;
	private final GarbevanController garbevan;

	RoomFindListener(final RoomControllerImpl roomController, ManagerListener defaultListener, int lobbyId, GarbevanController garbevan) {
		super(defaultListener);
		this.roomController = roomController;
		this.lobbyId = lobbyId;
		this.garbevan = garbevan;
	}

	@Override
	public final void onRoomFindSuccess(List rooms) {
		// Cancel Matching
		if (roomController.mShouldCancelMatching) {
			PNLog.w(LogFilter.ROOM, "Quit Quick Matching");
			delegateOnComplete();
			return;
		}
		Room room = roomController.decideRoomToJoin(rooms);
		// Can't find room, create a room by myself
		if (room == null) {
			roomController.createARoomByMyself(lobbyId);
			delegateOnComplete();
			return;
		}

		// Found a room, join it
		roomController.updateMessage(String.format("- %s -", room.getRoomName()));
		garbevan.getUDPController().setCurrentRoom(room);
		UDPConnectionService.getInstance().registerListener(
				room.mGameSession.getClass().getName(), room.mGameSession);

		room.mGameSession.setRematchListener(garbevan);

		room.registerGameSessionListener(getClass().toString(), new RoomControllerGameSessionListener());
		garbevan.setRoomUpdateListener(roomController);
		// This path returns without calling delegateOnComplete; the members reply is handled by
		// RoomMembersListener, which gets this listener as its parent.
		garbevan.internetMatchRoomMembers( room
				.getRoomId(), new RoomMembersListener(this, garbevan)
		);
	}
}
