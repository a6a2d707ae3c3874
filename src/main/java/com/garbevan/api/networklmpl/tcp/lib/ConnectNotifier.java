/*
 * Runnable that the socket reader hands to its manager's handler; when run, it calls the manager's
 * onConnect callback.
 */
package com.garbevan.api.networklmpl.tcp.lib;

final class ConnectNotifier implements Runnable {

	final SocketReader reader;

	ConnectNotifier(SocketReader reader) {
		this.reader = reader;
	}

	@Override
	public final void run() {
		reader.manager.onConnect();
	}
}
