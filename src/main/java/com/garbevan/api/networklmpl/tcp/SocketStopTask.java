package com.garbevan.api.networklmpl.tcp;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

/**
 * Stops the socket that is current when the task runs, not when it was posted. Any throwable is
 * logged and swallowed.
 */
final class SocketStopTask implements Runnable {
	private final TCPBackChannel channel;

	SocketStopTask(TCPBackChannel channel) {
		this.channel = channel;
	}

	@Override
	public final void run() {
		try {
			PNLog.i(LogFilter.TCP, "Stop TCP socket.");
			channel.socket.stop("Called disconnect method.");
		} catch (Throwable e) {
			PNLog.e(LogFilter.TCP, "Failed to close TCP socket. (" + e + ")");
		}
	}
}
