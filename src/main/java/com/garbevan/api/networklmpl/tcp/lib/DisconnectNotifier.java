/*
 * Runnable that the socket reader hands to the handler; it calls onDisconnect with the manager's
 * recorded disconnect reason, which is the first non-null reason given to any DisconnectTask.
 */
package com.garbevan.api.networklmpl.tcp.lib;

final class DisconnectNotifier implements Runnable {

	final SocketReader reader;

	DisconnectNotifier(SocketReader reader) {
		this.reader = reader;
	}

	@Override
	public final void run() {
		reader.manager.onDisconnect(reader.manager.mDisconnectReason);
	}
}
