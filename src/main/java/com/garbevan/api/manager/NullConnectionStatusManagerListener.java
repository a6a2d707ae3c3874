package com.garbevan.api.manager;

/**
 * Ignores connection changes; it only tells the delegate, if any, that it is complete.
 */
public class NullConnectionStatusManagerListener extends NullManagerListener implements ConnectionStatusManagerListener {

	public NullConnectionStatusManagerListener() { super(false); }
	public NullConnectionStatusManagerListener(boolean useGarbevanListener) { super(useGarbevanListener); }
	public NullConnectionStatusManagerListener(ManagerListener delegate) { super(delegate); }

	@Override
	public void onConnectionStatusUpdate(boolean connected) {
		delegateOnComplete();
	}

}
