/*
 * Applies a disconnect request on the handler thread. It records the reason and shuts down the
 * requested socket directions. Each direction it actually shuts down counts down the manager's
 * three-count close latch once, which releases the reader thread once both directions are closed.
 */
package com.garbevan.api.networklmpl.tcp.lib;

final class DisconnectTask implements Runnable {

	final SocketManager manager;

	private final String reason;

	private final boolean shutdownInput;

	private final boolean shutdownOutput;

	DisconnectTask(SocketManager manager, String reason, boolean shutdownInput, boolean shutdownOutput) {
		this.manager = manager;
		this.reason = reason;
		this.shutdownInput = shutdownInput;
		this.shutdownOutput = shutdownOutput;
	}

	@Override
	public final void run() {
		// The first non-null reason wins, so a later error or stop cannot overwrite why the link
		// first went down.
		if (manager.mDisconnectReason == null) {
			manager.mDisconnectReason = reason;
		}

		if (shutdownInput && !manager.mSocket.isInputShutdown()) {
			try {
				manager.mSocket.shutdownInput();
			} catch (Throwable ignore) {
			}
			// The isInputShutdown guard above keeps a repeated input request from counting the
			// latch down twice.
			manager.mCloseWait.countDown(); // countdown #2
		}
		if (shutdownOutput && !manager.mSocket.isOutputShutdown()) {
			try {
				manager.mSocket.shutdownOutput();
			} catch (Throwable ignore) {
			}
			manager.mCloseWait.countDown(); // countdown #3
		}
		// A request with neither flag only marks output for graceful close; the writer then shuts
		// output itself once both send queues are empty.
		if (!shutdownInput && !shutdownOutput) {
			manager.mOutputCloseGraceful = true;
		}
	}
}
