package com.garbevan.ui;

/**
 * Hears how joining a nearby (Bluetooth) room goes.
 */
public interface NearbyMatchJoinedRoomActivityListener {
	void onJoinSuccess();

	void onJoinFailed();

	void onHostLeave();

	void onPairingFailed(String reason);
}
