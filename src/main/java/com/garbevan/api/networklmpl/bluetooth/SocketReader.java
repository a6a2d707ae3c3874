package com.garbevan.api.networklmpl.bluetooth;

import java.io.IOException;
import java.io.InputStream;

final class SocketReader implements Runnable {
	final AsyncBluetoothSocket owner;

	public SocketReader(AsyncBluetoothSocket owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// One buffer is reused for every read. pack copies what it keeps, so the next read may
		// overwrite it.
		byte[] bytes = new byte[this.owner.PACKET_SIZE];
		while (this.owner.isopen) {
			int length;
			try {
				InputStream stream = this.owner.socket.getInputStream();
				length = stream.read(bytes);
				// A read returning -1 means the stream has ended, so reading stops.
				if (length == -1) {
					break;
				}
				BluetoothPacket packet = BluetoothPacket.pack(bytes, 0, length);
				this.owner.callback.addToQueue(packet);
			} catch (IOException e) {
				// A failure while still open is reported like the sender's; after close() it only
				// ends the loop.
				if (this.owner.isopen) {
					this.owner.handleIOException(e);
				}
				break;
			}
		}
	}
}
