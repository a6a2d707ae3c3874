/*
 * Listens on one peer's Bluetooth socket. Every non-null packet is forwarded to the manager's
 * handler as a BLUETOOTH message, and data and ping packets refresh the receive time that
 * HeartbeatChecker reads. A failure drops the stored socket and disconnects the peer. Each
 * instance owns a daemon timer that runs the heartbeat check once a second until cancelHeartbeat
 * is called.
 */
package com.garbevan.api.networklmpl.nearby;

import com.garbevan.api.networklmpl.bluetooth.AsyncBluetoothSocket;
import com.garbevan.api.networklmpl.bluetooth.AsyncBluetoothSocketListener;
import com.garbevan.api.networklmpl.bluetooth.BluetoothPacket;
import com.garbevan.api.networklmpl.bluetooth.PacketType;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.Timer;
import java.util.TimerTask;

final class MemberSocketListener implements AsyncBluetoothSocketListener {
	final NearbyManager manager;

	long lastReceiveTime;
	String peerAddress = null;
	private Timer heartbeatTimer;
	private TimerTask heartbeatTask;

	public MemberSocketListener(NearbyManager manager, String addr) {
		this.manager = manager;
		lastReceiveTime = 0;
		heartbeatTimer = new Timer(true);
		heartbeatTask = new HeartbeatChecker(this);
		peerAddress = addr;
		// The first check runs at once, but it does nothing until lastReceiveTime leaves 0.
		heartbeatTimer.schedule(heartbeatTask, 0, 1000);

	}

	public final void cancelHeartbeat() {
		// A cancelled Timer cannot be rescheduled, so heartbeat checks for this listener stay
		// stopped for good.
		heartbeatTimer.cancel();
	}

	@Override
	public final void onFailure(Exception e, AsyncBluetoothSocket socket) {
		PNLog.e(LogFilter.LOCAL_MATCH, "BluetoothListener.onFailure(): "+e.getLocalizedMessage());

		manager.dropMemberSocks(peerAddress);
		manager.disconnectPeer(manager.getNearbyRoom().getPeers().get(peerAddress));
	}

	@Override
	public final void onReceive(BluetoothPacket packet) {

		PNLog.d(LogFilter.LOCAL_MATCH, "BluetoothListener.onReceive()");
		if( packet == null ) {
			PNLog.e(LogFilter.LOCAL_MATCH, "onReceive. packet is null");
			return;
		}

		byte[] data = packet.getData();

		StringBuffer sb = new StringBuffer();
		if( data != null ) {
			for( int i = 0; i < data.length; i++ ) {
				sb.append(data[i] + " ");
			}
		} else {
			sb.append("none");
		}

		PNLog.d(LogFilter.LOCAL_MATCH, "("+packet.getPacketType()+") Recive BT Packet = " + sb.toString());
		switch(packet.getPacketType()) {
			case TYPE_SYNC_ACK:
				// 同期中になるまで待つ
				while (!manager.isSynchronizing) {
					Thread.yield();
				}
				break;
			case TYPE_DATA:
			case TYPE_PING:
				lastReceiveTime = System.currentTimeMillis();
				break;
			default:
		}

		manager.handler.obtainMessage(NearbyManager.BLUETOOTH, packet).sendToTarget();

	}
}
