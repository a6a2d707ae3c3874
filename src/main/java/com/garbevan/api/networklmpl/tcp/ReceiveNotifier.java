/*
 * Runnable posted to a listener's handler that delivers one received line together with the back
 * channel singleton. A throwing listener is logged and does not stop other posts.
 */
package com.garbevan.api.networklmpl.tcp;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class ReceiveNotifier implements Runnable {
	final BackChannelSocket owner;
	private final TCPBackChannelListener listener;
	private final String message;

	ReceiveNotifier(BackChannelSocket owner, TCPBackChannelListener listener, String message) {
		this.owner = owner;
		this.listener = listener;
		this.message = message;
	}

	@Override
	public final void run() {
		try {
			listener.onReceive(message, TCPBackChannel.getInstance());
		} catch (Throwable e) {
			PNLog.e(LogFilter.TCP, e);
		}
	}
}
