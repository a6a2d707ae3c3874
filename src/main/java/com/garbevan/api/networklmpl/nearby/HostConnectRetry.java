/*
 * Connects a joining member to the host device with a bounded number of tries, reposting itself on
 * the manager's handler after each failed connect. On success it records the host address and
 * wraps the socket with a member listener, which starts heartbeat checks. It then sends a join
 * packet carrying the current user as JSON and stores the socket under the host address. Once the
 * tries are used up, it reports a failed join to the activity listener if one is set.
 */
package com.garbevan.api.networklmpl.nearby;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.garbevan.GarbevanController;
import com.garbevan.api.networklmpl.bluetooth.AsyncBluetoothSocket;
import com.garbevan.api.networklmpl.bluetooth.BluetoothController;
import com.garbevan.api.networklmpl.bluetooth.BluetoothPacket;
import com.garbevan.api.networklmpl.bluetooth.PacketType;
import com.garbevan.api.util.JSONUtil;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class HostConnectRetry implements Runnable {
	final NearbyManager manager;
	private int remainingAttempts;
	private BluetoothDevice device;

	public HostConnectRetry(NearbyManager manager, BluetoothDevice device) {
		this.manager = manager;
		this.remainingAttempts = NearbyManager.MAX_RETRY_TIMES;
		this.device = device;
	}

	@Override
	public final void run() {
		if( remainingAttempts > 0 ) {
			StringBuffer buff = new StringBuffer()
					.append("NearbyManager is going to try connecting to host machine. \n")
					.append("Count " + remainingAttempts + "/3\n")
					.append("Device Address :" + device.getAddress() + "\n")
					.append("Device Name    :" + device.getName());
			PNLog.d(LogFilter.LOCAL_MATCH, buff.toString());

			// The count drops before the attempt, so connects run at counts MAX_RETRY_TIMES down
			// to 1, and the next run, at 0, only reports failure. With a limit of 3 that is three
			// connects and a fourth run that notifies.
			remainingAttempts--;
			BluetoothSocket sock =  manager.connectToPeer(device);
			
			if(sock == null ) {
				manager.handler.postDelayed(this, NearbyManager.RETRY_DELAY);
				return;
			}
			
			// Set before the join packet goes out, and reused below as the key for the stored
			// socket.
			manager.hostAddress = device.getAddress();
			AsyncBluetoothSocket hostSock = new AsyncBluetoothSocket(sock, new MemberSocketListener(manager, device.getAddress()));

			// ホストに接続できたことを伝える
			byte[] data = JSONUtil.getUserJson(GarbevanController.getInstance().getCurrentUser()).toString().getBytes();
			BluetoothPacket packet = new BluetoothPacket();
			packet.setPacketType(PacketType.TYPE_JOIN);
			packet.setAddress(BluetoothController.getDeviceAddress());
			packet.setData(data);
			hostSock.send(packet);

			// hostと接続完了したらmemberSocksに保存
			manager.getMemberSocks().put(manager.hostAddress, hostSock);
			PNLog.i(LogFilter.ROOM, "Finish to connect to host ... Device Address[" + device.getAddress() + "]");
		} else {
			PNLog.w(LogFilter.ROOM, "Failed connect to master...");
			// 規定回数失敗したので参加失敗を通知
			if( manager.joinedActivityListener != null ) {
				manager.joinedActivityListener.onJoinFailed();
			} else {
				PNLog.w(LogFilter.ROOM, "joinedActivityListener is null.");
			}
		}
	}
}
