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
				// A read returning -1 yields a null packet, which the queue drops.
				BluetoothPacket packet = BluetoothPacket.pack(bytes, 0, length);
				this.owner.callback.addToQueue(packet);
			} catch (IOException ignored) {
				continue;
			}
		}
	}
}
