/*
 * Starts the back channel socket on the worker thread's looper with the given host, port and UTF8
 * encoding; a start failure is only logged.
 */
package com.garbevan.api.networklmpl.tcp;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class SocketStartTask implements Runnable {
	private final TCPBackChannel channel;
	private final String host;
	private final int port;

	SocketStartTask(TCPBackChannel channel, String host, int port) {
		this.channel = channel;
		this.host = host;
		this.port = port;
	}

	@Override
	public final void run() {
		try {
			channel.socket.start(channel.workerthread, "backchannel", host, port, "UTF8");
		} catch (Exception e) {
			PNLog.e(LogFilter.TCP, "Failed to open TCP socket. (" + e + ")");
		}
	}
}
