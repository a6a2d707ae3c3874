/*
 * Runnable posted to a listener's handler that passes the disconnect message to onDisconnect,
 * logging and swallowing any throwable so the handler's thread keeps running.
 */
package com.garbevan.api.networklmpl.tcp;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class DisconnectNotifier implements Runnable {
	final BackChannelSocket owner;
	private final TCPBackChannelListener listener;
	private final String message;

	DisconnectNotifier(BackChannelSocket owner, TCPBackChannelListener listener, String message) {
		this.owner = owner;
		this.listener = listener;
		this.message = message;
	}

	@Override
	public final void run() {
		try {
			listener.onDisconnect(message);
		} catch (Throwable e) {
			PNLog.e(LogFilter.TCP, e);
		}
	}
}
