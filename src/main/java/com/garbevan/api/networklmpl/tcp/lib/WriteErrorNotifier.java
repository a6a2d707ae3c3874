/*
 * Runnable that forwards an exception from SocketWriter's send cycle to the manager's onError on
 * the handler thread.
 */
package com.garbevan.api.networklmpl.tcp.lib;

final class WriteErrorNotifier implements Runnable {

	final SocketWriter writer;

	private final Throwable cause;

	WriteErrorNotifier(SocketWriter writer, Throwable cause) {
		this.writer = writer;
		this.cause = cause;
	}

	@Override
	public final void run() {
		writer.manager.onError(cause);
	}
}
