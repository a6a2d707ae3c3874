/*
 * Hands each packet that PacketReader queued to the socket's delegate via onReceive, on this
 * handler's own thread rather than the receive loop.
 */
package com.garbevan.api.networklmpl.udp.lib;

/* package */ final class ReceivePacketHandler extends PacketHandler {
	
	final AsyncUdpSocket socket;
	
	public ReceivePacketHandler(AsyncUdpSocket socket, SocketErrorListener listener) {
		super(listener);
		this.socket = socket;
	}
	
	public final void handlePacket(UDPPacket packet) {
		this.socket.delegate.onReceive(packet, this.socket);
	}
}
