/*
 * Defers sending a report to the UDP server: it captures the pairing, connection and handler at
 * construction and hands them to the controller's sendReportToUDPServer when run.
 */
package com.garbevan.api.networklmpl.udp;

import android.os.Handler;

final class ReportSendRunnable implements Runnable {

	final UDPController controller;
	
	ReportSendRunnable(UDPController controller,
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
		controller.sendReportToUDPServer(pairing, connection, handler);
	}

}
