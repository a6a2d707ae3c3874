package com.garbevan.api.networklmpl.udp;

import com.garbevan.api.networklmpl.udp.lib.UDPPacket;

/**
 * Registered on UDPConnectionService: hears when the service is ready, its errors, and the
 * datagrams from the server and from registered peers.
 */
public interface UDPConnectionServiceListener {
	public void onAvailable(UDPConnection connection);
	
	public void onError(Exception e);
	
	public void onReceiveFromPeer(UDPPacket packet, UDPConnection connection);
	
	public void onReceiveFromServer(UDPPacket packet, UDPConnection connection);
}
