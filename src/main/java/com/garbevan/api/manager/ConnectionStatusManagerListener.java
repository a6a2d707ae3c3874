package com.garbevan.api.manager;

/**
 * Hears connection changes reported through ConnectionStatusManager, on the main thread.
 */
public interface ConnectionStatusManagerListener {

	public void onConnectionStatusUpdate(boolean connected);

}
