/*
 * Sends one line on the worker thread. channel.socket is read when the task runs, not when it is
 * posted.
 */
package com.garbevan.api.networklmpl.tcp;

final class SendLineTask implements Runnable {
	final TCPBackChannel channel;
	private final String message;

	SendLineTask(TCPBackChannel channel, String message) {
		this.channel = channel;
		this.message = message;
	}

	@Override
	public final void run() {
		channel.socket.sendLine(true, message);
	}
}
