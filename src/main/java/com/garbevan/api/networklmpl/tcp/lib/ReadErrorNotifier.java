/*
 * Runnable that forwards an exception thrown while the connected reader loop was running to the
 * manager's onError on the handler thread.
 */
package com.garbevan.api.networklmpl.tcp.lib;

final class ReadErrorNotifier implements Runnable {

	final SocketReader reader;

	private final Throwable cause;

	ReadErrorNotifier(SocketReader reader, Throwable cause) {
		this.reader = reader;
		this.cause = cause;
	}

	@Override
	public final void run() {
		reader.manager.onError(cause);
	}
}
