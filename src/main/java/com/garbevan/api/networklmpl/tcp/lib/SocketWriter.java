/*
 * Sends queued lines on the handler thread and re-posts itself every CALL_INTERVAL ms. It reduces
 * a shared penalty budget by the time since its last run and writes only while that budget is
 * zero. Each line written adds to the budget. Once output is shut down it stops re-posting.
 */
package com.garbevan.api.networklmpl.tcp.lib;

import android.os.SystemClock;

final class SocketWriter implements Runnable {

	final SocketManager manager;

	SocketWriter(SocketManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		try {
			// 出力がシャットダウン済みなら何もしない
			if (!manager.mSocket.isOutputShutdown()) {

				long currentUptime = SystemClock.uptimeMillis();
				long timeElapsed = (currentUptime - manager.timePreCall);
				// Elapsed time pays off the penalty, floored at zero; timePreCall starts at 0, so
				// the first run clears any starting penalty.
				if (timeElapsed > 0) {
					manager.timePenaltyLeft -= timeElapsed;
					if (manager.timePenaltyLeft < 0) manager.timePenaltyLeft = 0;
				}
				manager.timePreCall = currentUptime;

				while (true) {
					byte[] data;
					// Each write adds at least 1000 ms of penalty, so the next pass breaks on a
					// non-empty queue: one line per run.
					if (!manager.mSendQ1.isEmpty()) {
						if (manager.timePenaltyLeft > 0) {
							break;
						}
						data = (byte[]) manager.mSendQ1.poll();
					} else if (!manager.mSendQ2.isEmpty()) {
						if (manager.timePenaltyLeft > 0) {
							break;
						}
						data = (byte[]) manager.mSendQ2.poll();
					} else if (manager.mOutputCloseGraceful) {
						manager.setDisconnectReason(false, true, null);
						return;
					} else {
						break;
					}

					manager.mOutputStream.write(data);
					manager.mOutputStream.write(SocketManager.DELIMITER);
					manager.mOutputStream.flush();

					// Example: a 90-byte line adds 90*1000/45 + 1000 = 3000 ms, so at 300 ms per
					// run the next line waits about ten runs; the delimiter byte is not counted.
					manager.timePenaltyLeft += ((data.length * 1000) / 45) + 1000;
				}

				// 本メソッドを定期的に実行させる
				manager.mHandler.postDelayed(manager.mWriter, SocketManager.CALL_INTERVAL);
			}
		} catch (final Throwable t) {
			manager.setDisconnectReason(true, true, t.getMessage());
			InvokeKnock.call(manager.mHandler, new WriteErrorNotifier(this, t));
		}
	}
}
