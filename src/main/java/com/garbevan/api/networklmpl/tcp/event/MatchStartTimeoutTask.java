/*
 * Runnable posted by the parser to report a match-start timeout, but only if no match_start packet
 * has cleared the parser's timeout flag before it runs.
 */
package com.garbevan.api.networklmpl.tcp.event;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class MatchStartTimeoutTask implements Runnable {

	final TCPEventParser parser;

	MatchStartTimeoutTask(TCPEventParser parser) {
		this.parser = parser;
	}

	@Override
	public final void run() {
		// The flag is set true when the countdown starts and set false by a received match_start,
		// so a match that started in time produces no failure.
		if (parser.mIsMatchStartTimeout && parser.mTCPEventListener != null) {
			parser.mTCPEventListener.onMatchStartFailed("timeout");
		} else {
			PNLog.w(LogFilter.TCP, "TCPEventListener is NULL.");
		}
	}
}
