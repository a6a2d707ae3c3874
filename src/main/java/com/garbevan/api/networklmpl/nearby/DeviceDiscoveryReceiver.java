/*
 * Reacts to Bluetooth discovery broadcasts for the room search. Each found device is added to the
 * room manager's name list, and the whole list is pushed to its listener. When a discovery pass
 * ends, the list is pushed again. The manager then starts another pass if it is still searching;
 * otherwise the receiver unregisters itself and reports the end of the search.
 */
package com.garbevan.api.networklmpl.nearby;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

/**
 * 端末発見receiver
 * 
 */
final class DeviceDiscoveryReceiver extends BroadcastReceiver {
	final NearbyMatchFindRoomManager roomManager;

	DeviceDiscoveryReceiver(NearbyMatchFindRoomManager roomManager) {
		this.roomManager = roomManager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// When discovery finds a device
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			// Get the BluetoothDevice object from the Intent
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			
			PNLog.d(LogFilter.LOCAL_MATCH, "Device found: " + device.getName());
			
			// 取得したデバイス名を設定
			roomManager.addDeviceName(device);
			roomManager.mListener.onUpdateFindRooms(roomManager.deviceNames);
		// When discovery is finished
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			PNLog.d(LogFilter.LOCAL_MATCH, "Discovery finished");
			
			roomManager.cancelDiscovery(roomManager.btAdapter);
			roomManager.mListener.onUpdateFindRooms(roomManager.deviceNames);
			if(roomManager.isFindRoom()) {
				roomManager.StartFindRoomImpl();
			} else {
				// The receiver is unregistered only when searching stops. While a search continues
				// it stays registered, so the next pass's broadcasts still arrive here.
				context.unregisterReceiver(roomManager.receiver);
				roomManager.mListener.onEndFindRoom();
			}
		}
	}
}
