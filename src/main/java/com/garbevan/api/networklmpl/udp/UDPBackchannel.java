/*
 * Holds static UDPMarker slots for peer and server traffic.
 */
package com.garbevan.api.networklmpl.udp;

public class UDPBackchannel {
	
	public static UDPMarker fromPeer;
	public static UDPMarker fromServer;
	
	public static void open() {
	}
	public static void close() {
	}

}
