/*
 * Runnable that reports a failure to the manager's onError callback on the handler thread;
 * sendLine uses it when a line cannot be encoded.
 */
package com.garbevan.api.networklmpl.tcp.lib;

final class ErrorNotifier implements Runnable {

	final SocketManager manager;

	private final Throwable cause;

	ErrorNotifier(SocketManager manager, Throwable cause) {
		this.manager = manager;
		this.cause = cause;
	}

	@Override
	public final void run() {
		manager.onError(cause);
	}
}
