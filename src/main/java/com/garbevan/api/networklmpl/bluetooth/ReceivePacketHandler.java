/*
 * Packet handler that passes each received packet to the socket's listener through onReceive, on
 * the handler's own thread.
 */
package com.garbevan.api.networklmpl.bluetooth;

final class ReceivePacketHandler extends PacketHandler {
	final AsyncBluetoothSocket owner;

	public ReceivePacketHandler(AsyncBluetoothSocket owner, IoErrorHandler listener) {
		super(listener);
		this.owner = owner;
	}

	@Override
	public final void handlePacket(BluetoothPacket packet) {
		this.owner.delegate.onReceive(packet);
	}
}
