/*
 * Packet handler that serializes each queued packet with unpack, then writes and flushes it to the
 * socket's output stream. A write error is reported to the listener and closes the socket.
 */
package com.garbevan.api.networklmpl.bluetooth;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.IOException;
import java.io.OutputStream;

final class SocketSender extends PacketHandler {
	final AsyncBluetoothSocket owner;

	public SocketSender(AsyncBluetoothSocket owner, IoErrorHandler listener) {
		super(listener);
		this.owner = owner;
	}

	/**
	 * True only once close has cleared isopen and no packets wait in the queue.
	 */
	public final boolean isDrained() {
		return !this.owner.isopen && this.jobDone();
	}

	@Override
	public final void handlePacket(BluetoothPacket packet) {
		try {
			OutputStream stream = this.owner.socket.getOutputStream();
			stream.write(packet.unpack());
			stream.flush();
		} catch (IOException e) {
			PNLog.e(LogFilter.BLUETOOTH, "Sender error");
			this.listener.handleIOException(e);
			this.owner.close();
		}
	}
}
