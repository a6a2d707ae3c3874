/*
 * Sends each queued UDPPacket through the native socket with that packet's own TTL. An IOException
 * goes to the error listener, which for AsyncUdpSocket shuts the whole socket down.
 */
package com.garbevan.api.networklmpl.udp.lib;

import java.io.IOException;

/* package */ final class PacketSender extends PacketHandler {
	
	final AsyncUdpSocket socket;
	
	public PacketSender(AsyncUdpSocket socket, SocketErrorListener listener) {
		super(listener);
		this.socket = socket;
	}
	
	public final void handlePacket(UDPPacket packet) {
		try {
			this.socket.socket.sendto(packet.pack(), packet.ttl);
		} catch (IOException e) {
			this.listener.handleIOException(e);
		}
	}
}
