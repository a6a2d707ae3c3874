/*
 * Handles a successful room creation during matching. It marks the controller as owner and
 * registers it for pairing and room updates. It then wires the new room's game session into the
 * UDP layer before reporting completion.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.R;
import com.garbevan.Room;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullRoomManagerListener;
import com.garbevan.api.networklmpl.udp.UDPConnectionService;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class RoomCreateListener extends NullRoomManagerListener {
	final RoomControllerImpl roomController;

	RoomCreateListener(final RoomControllerImpl roomController, ManagerListener defaultListener) {
		super(defaultListener);
		this.roomController = roomController;
	}

	@Override
	public final void onRoomCreateSuccess(Room room) {
		roomController.mIsOwner = true;
		roomController.updateMessage(R.string.PN_UI_Rematch_Waiting_for_other_players);

		GarbevanController garbevan = GarbevanController.getInstance();
		garbevan.setInternetMatchPairingListener(roomController);
		garbevan.setRoomUpdateListener(roomController);

		// The session listener is registered under this class's name string as its key.
		room.registerGameSessionListener(
				RoomCreateListener.this.getClass().toString(),
				new RoomControllerGameSessionListener()
		);

		// The UDP controller gets the current room first, then the room's game session is
		// registered with the UDP service under the session's class name.
		garbevan.getUDPController().setCurrentRoom(room);
		UDPConnectionService.getInstance().registerListener(
				room.mGameSession.getClass().getName(), room.mGameSession);

		// The shared GarbevanController instance receives the session's rematch events.
		room.mGameSession.setRematchListener(garbevan);
		PNLog.w(LogFilter.ROOM, "createARoomByMyself onRoomCreated");
		delegateOnComplete();
	}
}
