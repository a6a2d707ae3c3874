/*
 * Completes room creation by marking the local UDP peer as the room's owner before telling the
 * listener of success. If no self peer is known, the listener gets a "Peer is null" failure and
 * the controller's NAT checker is restarted for the current session id.
 */
package com.garbevan;

import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullRoomManagerListener;
import com.garbevan.api.manager.RoomManagerListener;
import com.garbevan.api.networklmpl.udp.UDPController;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class RoomCreateAdapter extends NullRoomManagerListener {
	final GarbevanController controller;
	private final RoomManagerListener listener;
	
	RoomCreateAdapter(GarbevanController controller,
			ManagerListener adapter, RoomManagerListener listener) {
		super(adapter);
		this.controller = controller;
		this.listener = listener;
	}
	
	public void onRoomCreateSuccess(Room currentRoom) {
		Peer selfPeer = UDPController.getSelfPeer();
		if (selfPeer != null) {
			selfPeer.setIsOwer(true);
			listener.onRoomCreateSuccess(currentRoom);
		} else {
			PNLog.e(LogFilter.GARBEVAN_CONTROLLER, "peer is null");
			listener.onFailure(new GarbevanError(null, -1, "Peer is null", "Peer is null", "Peer is null"));
			controller.mNATChecker.startNatCheck(GarbevanController.getSessionID());
		}
		// Runs on both branches, after the listener has been told the outcome.
		delegateOnComplete();
	}
}
