/*
 * Answers a room search request with room JSON. On success it collects the user of every member of
 * every found room and asks the user manager for their image URLs. RoomsJsonListener then writes
 * the reply. Exceptions, failures and a null room list instead become error replies followed by
 * completion.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.Peer;
import com.garbevan.Room;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullRoomManagerListener;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class RoomFindImageListener extends NullRoomManagerListener {
	final RoomControllerImpl roomController;

	private final GarbevanController garbevan;
	/**
	 * Lobby id that RoomsJsonListener stamps onto each room before serializing it.
	 */
	private final int lobbyId;

	RoomFindImageListener(final RoomControllerImpl roomController, ManagerListener listener, GarbevanController garbevan,
			int lobbyId) {
		super(listener);
		this.roomController = roomController;

		this.garbevan = garbevan;
		this.lobbyId = lobbyId;
	}

	@Override
	public final void onException(Exception exn) {
		PNLog.w(LogFilter.ROOM, "onException. " + (exn == null ? "Exception is null." : exn.getMessage()));
		roomController.request.setAsError(exn.toString());
		roomController.request.performCallback();
		delegateOnComplete();
	}

	@Override
	public final void onFailure(GarbevanError error) {
		PNLog.w(LogFilter.ROOM, "onFailure. " + (error == null ? "" : error.message));
		roomController.request.setAsError(error.message);
		roomController.request.performCallback();
		delegateOnComplete();
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onRoomFindSuccess(List rooms) {
		if (rooms != null) {
			// Users are gathered in room order, then member order, keeping duplicates. For
			// example, two rooms with 2 and 3 members give a list of 5 users.
			List users = new ArrayList();
			Iterator iterator = rooms.iterator();
			while (iterator.hasNext()) {
				Room room = (Room) iterator.next();
				Iterator memberIterator = (room).getRoomMembers().iterator();
				while (memberIterator.hasNext()) {
					Peer peer = (Peer) memberIterator.next();
					users.add(peer.getUser());
				}
			}
			// Completion is not signalled here; RoomsJsonListener calls this listener's
			// delegateOnComplete after it replies.
			garbevan.getUserManager().getImageURLForListUser(users,
					new RoomsJsonListener(this, rooms, lobbyId));
		} else {
			roomController.request.setAsError("Room is Null.");
			roomController.request.performCallback();
			delegateOnComplete();
		}
	}
}
