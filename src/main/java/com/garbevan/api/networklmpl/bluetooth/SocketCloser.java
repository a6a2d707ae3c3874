/*
 * Thread started by close that yields in a loop until the sender reports drained. It then
 * interrupts the handler threads with shutdownNow and closes the Bluetooth socket. At that point
 * SocketReader sees isopen already false and ends without reporting the read error.
 */
package com.garbevan.api.networklmpl.bluetooth;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.IOException;

final class SocketCloser extends Thread {
	final AsyncBluetoothSocket socket;
	SocketCloser(AsyncBluetoothSocket socket) {
		this.socket = socket;
	}

	@Override
	public final void run() {
		while (!this.socket.sender.isDrained()) {
			Thread.yield();
		}
		this.socket.exec.shutdownNow();
		try {
			socket.socket.close();
		} catch (IOException e) {
			PNLog.e(LogFilter.BLUETOOTH, "Error occurs when closing socket: " + e.getLocalizedMessage());
		}
	}
}
