/*
 * Runnable that, when run on a Handler, reports a match-start success for the stored room value to
 * the parser's listener, or logs a warning if none is set.
 */
package com.garbevan.api.networklmpl.tcp.event;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class MatchStartSuccessTask implements Runnable {


	/**
	 * Room segment taken from the event topic and passed unchanged to onMatchStartSuccess.
	 */
	private final String roomValue;
	final TCPEventParser parser;


	MatchStartSuccessTask(TCPEventParser parser, String value) {
		this.parser = parser;
		this.roomValue = value;
	}


	@Override
	public final void run() {
		if (parser.mTCPEventListener != null) {
			parser.mTCPEventListener.onMatchStartSuccess(this.roomValue);
		} else {
			PNLog.w(LogFilter.TCP, "TCPEventListener is NULL.");
		}
	}
}
