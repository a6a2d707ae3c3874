/*
 * Runnable that forwards an exception thrown while opening the socket to the manager's onError on
 * the handler thread; in that case no disconnect callback follows.
 */
package com.garbevan.api.networklmpl.tcp.lib;

final class ReaderStartErrorNotifier implements Runnable {

	final SocketReader reader;

	private final Throwable cause;

	ReaderStartErrorNotifier(SocketReader reader, Throwable cause) {
		this.reader = reader;
		this.cause = cause;
	}

	@Override
	public final void run() {
		reader.manager.onError(cause);
	}
}
