/*
 * Repeats a punch-message request: when run, it calls requestPunchMessage with the captured
 * pairing, connection, handler and interval, but with one fewer remaining count, so a retry built
 * with count 3 requests with 2.
 */
package com.garbevan.api.networklmpl.udp;

import android.os.Handler;

final class RetryPunchMessageRunnable implements Runnable {

	final UDPController controller;
	
	RetryPunchMessageRunnable(UDPController controller, Pairing pairing,
			UDPConnection connection, Handler handler, int mCount,
			int mInterval) {
		this.controller = controller;
		this.connection = connection;
		this.pairing = pairing;
		this.handler = handler;
		this.count = mCount;
		this.interval = mInterval;
	}
	
	private final UDPConnection connection;
	private final Pairing pairing;
	private final Handler handler;
	private final int count;
	private final int interval;
	
	
	public final void run() {
		controller.requestPunchMessage(pairing, connection, handler, count - 1, interval);
	}

}
