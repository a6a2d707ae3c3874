/*
 * Listener-facing view of the socket: the bound local address and port, plus sends to a peer, as a
 * jab, or to the server.
 */
package com.garbevan.api.networklmpl.udp;

import com.garbevan.api.networklmpl.udp.lib.UDPPacket;

public interface UDPConnection {

	public abstract String getLocalIPv4();

	public abstract int getLocalPort();

	public abstract void sendDataToPeer(UDPPacket packet);

	public abstract void sendJab(UDPPacket packet);

	public abstract void sendMessageToServer(String message);

}
