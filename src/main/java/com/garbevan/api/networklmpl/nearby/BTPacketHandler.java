/*
 * Handles a peer's leave packet for the nearby manager. The departing address loses its socket and
 * room entry. If this device owns the room, it either relays the leave to the remaining connected
 * members before the game starts, or finishes the match and closes the session once the game has
 * started. Messages reach this class through a PacketMessageHandler bound to this instance, which
 * getHandler exposes.
 */
package com.garbevan.api.networklmpl.nearby;

import android.os.Handler;

import com.garbevan.Room;
import com.garbevan.api.networklmpl.bluetooth.AsyncBluetoothSocket;
import com.garbevan.api.networklmpl.bluetooth.BluetoothPacket;
import com.garbevan.api.networklmpl.bluetooth.PacketType;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.Map;

public class BTPacketHandler {
	NearbyManager mManager;
	private final Handler mHandler;

	public BTPacketHandler(NearbyManager bluetoothManager) {
		mManager = bluetoothManager;
		mHandler = new PacketMessageHandler(this);
	}

	final void btLeaveDispose(BluetoothPacket packet) {
		PNLog.d(LogFilter.LOCAL_MATCH, "receive Leave Packet.");
		
		// The departing member's address is also reused as the address of each relayed leave
		// packet, so the other members learn who left.
		String address = packet.getAddress();
		mManager.dropMemberSocks(address);
		getRoom().removePeers(address);
		
		if (getRoom().isOwner()) {
			
			if (!mManager.hasGameStarted) {
				Map<String, AsyncBluetoothSocket> sockets = mManager.getMemberSocks();
				for (Map.Entry<String, AsyncBluetoothSocket> entry : sockets.entrySet()) {
					AsyncBluetoothSocket sock = entry.getValue();
					// Members whose socket is not connected are skipped and do not receive the
					// relay.
					if (sock.connected()) {
						BluetoothPacket leavePacket = new BluetoothPacket();
						leavePacket.setAddress(address);
						leavePacket.setPacketType(PacketType.TYPE_LEAVE);
						sock.send(leavePacket);
					}
				}				
			} else if (mManager.hasGameStarted) {
				// After the game has started, one departure ends the match; the match is finished
				// before the session is closed.
				mManager.finishMatch(null);
				mManager.closeGameSession();
				// Closing cleared the room, so no member list is left to update.
				return;
			}
		}

		// Runs on every path that leaves the session open, owner or not. A missing listener is only
		// logged.
		if (mManager.mRoomUpdateListener != null) {
			mManager.mRoomUpdateListener.onUpdateRoomMembers();
		} else {
			PNLog.w(LogFilter.LOCAL_MATCH, "mRoomUpdateListener is null.");
		}
	}
	
	final Room getRoom() {
		return mManager.getNearbyRoom();
	}

	public Handler getHandler() {
		return mHandler;
	}
}
