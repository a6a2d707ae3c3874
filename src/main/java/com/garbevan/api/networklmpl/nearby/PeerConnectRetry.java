/*
 * Connects to one room member by address, retrying after a delay on a Handler bound to the thread
 * that built this task. On success the socket gets a member listener and is stored in the
 * manager's member sockets under the address. When retries run out, the manager's handler receives
 * a CONNECTION_TO_MEMBER_FAILURE message carrying the peer's username.
 */
package com.garbevan.api.networklmpl.nearby;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.garbevan.Peer;
import com.garbevan.api.networklmpl.bluetooth.AsyncBluetoothSocket;
import com.garbevan.api.networklmpl.bluetooth.BluetoothController;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class PeerConnectRetry implements Runnable {
	final NearbyManager manager;
	private String address;
	private int remainingRetries;
	private Handler handler;

	public PeerConnectRetry(NearbyManager manager, String address) {
		this.manager = manager;
		this.address = address;

		this.remainingRetries = NearbyManager.MAX_RETRY_TIMES;
		// Created on the constructing thread, which must have a Looper; retries run there, not on
		// the manager's handler.
		this.handler = new Handler();
	}

	@Override
	public final void run() {
		PNLog.d(LogFilter.LOCAL_MATCH, "ConnectThread.run(). Address["+address+"]" +
				"Times[" + remainingRetries + "]");

		BluetoothDevice device = BluetoothController.getBluetoothAdapter().getRemoteDevice(address);
		BluetoothSocket sock =  manager.connectToPeer(device);

		if(sock == null ) {
			// Decremented after a failed connect, with a retry while it stays at or above 0. A
			// limit of 3 therefore gives four connects: the count falls to 2, 1 and 0, then -1
			// reports failure.
			remainingRetries--;
			if(remainingRetries >= 0) {
				handler.postDelayed(this, NearbyManager.RETRY_DELAY);
				return;
			} else {
				// リトライを使い切ったので接続失敗を通知
				Peer peer = manager.nearbyRoom.getPeers().get(address);
				manager.handler.obtainMessage(NearbyManager.CONNECTION_TO_MEMBER_FAILURE, peer.getUser().getUsername()).sendToTarget();

				return;
			}
		}

		AsyncBluetoothSocket memberSock = new AsyncBluetoothSocket(sock, new MemberSocketListener(manager, address));
		manager.getMemberSocks().put(address, memberSock);
		PNLog.d(LogFilter.LOCAL_MATCH, "(ConnectThread) connection with " + address + " stored. memberSocks.size()="+manager.getMemberSocks().size());
	}
}
