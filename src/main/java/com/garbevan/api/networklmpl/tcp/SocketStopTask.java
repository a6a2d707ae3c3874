package com.garbevan.api.networklmpl.tcp;

import com.garbevan.api.networklmpl.tcp.lib.SocketManager;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

/**
 * Stops the socket that was current when the task was posted, so that a disconnect followed at once
 * by an open stops the old connection, not the new one. Any throwable is logged and swallowed.
 */
final class SocketStopTask implements Runnable {
	private final SocketManager socket;

	SocketStopTask(TCPBackChannel channel) {
		this.socket = channel.socket;
	}

	@Override
	public final void run() {
		try {
			PNLog.i(LogFilter.TCP, "Stop TCP socket.");
			socket.stop("Called disconnect method.");
		} catch (Throwable e) {
			PNLog.e(LogFilter.TCP, "Failed to close TCP socket. (" + e + ")");
		}
	}
}
