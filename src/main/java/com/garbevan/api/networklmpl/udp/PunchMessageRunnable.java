/*
 * Starts a punch-message request by calling requestPunchMessage with the stored pairing,
 * connection and handler plus the controller's default packet count and interval, whereas
 * RetryPunchMessageRunnable passes a count one lower than it was given.
 */
package com.garbevan.api.networklmpl.udp;

import android.os.Handler;

final class PunchMessageRunnable implements Runnable {
	
	final UDPController controller;
	
	PunchMessageRunnable(UDPController controller,
			Pairing pairing, final UDPConnection connection, Handler handler) {
		this.controller = controller;
		this.pairing = pairing;
		this.connection = connection;
		this.handler = handler;
	}
	
	private final Pairing pairing;
	private final UDPConnection connection;
	private final Handler handler;
	
	public final void run() {
		controller.requestPunchMessage(pairing, connection, handler, UDPController.NUM_OF_REQUEST_PACKET_TO_SEND,
				UDPController.INTERVAL_OF_REQUEST_PACKET_TO_SEND);
	}

}
