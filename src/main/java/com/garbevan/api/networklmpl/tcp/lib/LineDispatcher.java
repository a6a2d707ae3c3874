/*
 * Turns one zero-delimited slice of the reader's buffer into a String with the manager's charset
 * and passes it to onRecvLine on the handler thread. An unknown charset name is reported through
 * onError instead.
 */
package com.garbevan.api.networklmpl.tcp.lib;

import java.io.UnsupportedEncodingException;

final class LineDispatcher implements Runnable {

	final SocketReader reader;

	private final byte[] data;

	private final int offset;

	private final int length;

	LineDispatcher(SocketReader reader, byte[] data, int offset, int length) {
		this.reader = reader;
		this.data = data;
		this.offset = offset;
		this.length = length;
	}

	@Override
	public final void run() {
		try {
			// The string is built from the reader's live buffer; the reader waits in
			// InvokeKnock.call until this returns, so the bytes cannot change first.
			String message = new String(data, offset, length, reader.manager.mCharset);
			reader.manager.onRecvLine(message);
		} catch (UnsupportedEncodingException e) {
			reader.manager.onError(e);
		}
	}
}
