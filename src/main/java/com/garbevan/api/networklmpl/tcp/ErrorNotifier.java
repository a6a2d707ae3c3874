/*
 * Runnable posted to a listener's handler that reports a socket error as its message text, which
 * can be null. Any throwable the listener raises is logged.
 */
package com.garbevan.api.networklmpl.tcp;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class ErrorNotifier implements Runnable {
	final BackChannelSocket owner;
	private final TCPBackChannelListener listener;
	private final Throwable e;

	ErrorNotifier(BackChannelSocket owner, TCPBackChannelListener listener, Throwable e) {
		this.owner = owner;
		this.listener = listener;
		this.e = e;
	}

	@Override
	public final void run() {
		try {
			listener.onError(e.getMessage());
		} catch (Throwable t) {
			PNLog.e(LogFilter.TCP, t);
		}
	}
}
