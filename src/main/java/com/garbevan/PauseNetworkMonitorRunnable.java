package com.garbevan;

final class PauseNetworkMonitorRunnable implements Runnable {
	
	final GarbevanActivity activity;
	
	PauseNetworkMonitorRunnable(GarbevanActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Pauses the network monitor through the activity's Garbevan instance.
	 */
	public final void run() {
		activity.garbevan.pauseMonitoringNetwork();
	}
	
}
