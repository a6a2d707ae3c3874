/*
 * Runnable posted to a listener's handler that calls its onConnect with the back channel
 * singleton. Any throwable is logged, so it cannot escape into the handler's looper.
 */
package com.garbevan.api.networklmpl.tcp;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class ConnectNotifier implements Runnable {
	final BackChannelSocket owner;
	private final TCPBackChannelListener listener;

	ConnectNotifier(BackChannelSocket owner, TCPBackChannelListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public final void run() {
		try {
			listener.onConnect(TCPBackChannel.getInstance());
		} catch (Throwable e) {
			PNLog.e(LogFilter.TCP, e);
		}
	}
}
