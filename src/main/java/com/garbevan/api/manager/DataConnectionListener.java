/*
 * Tracks the mobile data connection for DeviceNetworkManager. Each data state change sets its
 * is3GConnecting flag and then asks it to re-evaluate through changeNetworkState.
 */
package com.garbevan.api.manager;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class DataConnectionListener extends PhoneStateListener {

	DataConnectionListener(DeviceNetworkManager deviceNetworkManager) {
		this.networkManager = deviceNetworkManager;
	}

	public final void onDataConnectionStateChanged(int state) {
		super.onDataConnectionStateChanged(state);

		// Only disconnected and suspended count as down, so connecting and connected both set the
		// flag true.
		if (state == TelephonyManager.DATA_DISCONNECTED
				|| state == TelephonyManager.DATA_SUSPENDED) {
			networkManager.is3GConnecting = false;
		} else {
			networkManager.is3GConnecting = true;
		}
		networkManager.changeNetworkState();
	}

	final DeviceNetworkManager networkManager;
}
