package com.garbevan.api.manager;

/**
 * Hears every recomputed network state of DeviceNetworkManager.
 */
public interface DeviceNetworkManagerListener {

	public void onChangeNetworkState(boolean isAvailable, boolean isWifi);

}
