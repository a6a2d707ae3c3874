package com.garbevan.api.networklmpl.udp.lib;

/**
 * Receives the datagrams and the failures of an AsyncUdpSocket.
 */
public interface AsyncUdpSocketListener {
	public void onFaild(Exception exception, AsyncUdpSocket socket);
	
	public void onReceive(UDPPacket packet, AsyncUdpSocket socket);
}
