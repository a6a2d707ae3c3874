/*
 * Tracks Wi-Fi for DeviceNetworkManager. On each broadcast it sets isWifiConnecting from the Wi-Fi
 * manager's current state, not from the intent, and then calls changeNetworkState.
 */
package com.garbevan.api.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

final class WifiStateReceiver extends BroadcastReceiver {

	final DeviceNetworkManager networkManager;

	private WifiStateReceiver(DeviceNetworkManager deviceNetworkManager) {
		this.networkManager = deviceNetworkManager;
	}

	WifiStateReceiver(DeviceNetworkManager deviceNetworkManager, byte unused) {
		this(deviceNetworkManager);
	}

	public final void onReceive(Context context, Intent intent) {

		// Enabling already counts as connecting, the same as enabled. Any other state sets the
		// flag false.
		if (networkManager.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING
				|| networkManager.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			networkManager.isWifiConnecting = true;
		} else {
			networkManager.isWifiConnecting = false;
		}
		networkManager.changeNetworkState();

	}

}
