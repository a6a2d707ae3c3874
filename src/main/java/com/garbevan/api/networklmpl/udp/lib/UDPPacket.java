/*
 * Holds a datagram's address, port, TTL and payload, converting it to and from DatagramPacket for
 * the native socket. Receive-side packets are preallocated at full size and filled by unpack;
 * send-side packets copy the given bytes.
 */
package com.garbevan.api.networklmpl.udp.lib;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class UDPPacket {
	
	public String ipv4;
	public int port;
	public int ttl = 64;
	public byte[] data = null;
	public int length = 0;
	
	public UDPPacket() {
		// same size as AsyncUdpSocket.PACKET_SIZE
		this.data = new byte[9216];
	}
	
	public UDPPacket(String ipv4, int port, byte[] data) {
		this.ipv4 = ipv4;
		this.port = port;
		this.length = data.length;
		this.data = new byte[data.length];
		System.arraycopy(data, 0, this.data, 0, data.length);
	}
	
	public UDPPacket(String ipv4, int port, byte[] data, int ttl) {
		this.ipv4 = ipv4;
		this.port = port;
		this.ttl = ttl;
		this.length = data.length;
		this.data = new byte[data.length];
		System.arraycopy(data, 0, this.data, 0, data.length);
	}
	
	/**
	 * Making DatagramPacket from this UDPPacket object
	 * @return
	 */
	public DatagramPacket pack() {
		byte[] data = this.data;
		// Uses the array's full length; for send-side packets this equals the length field,
		// because the constructors size the copy exactly.
		int length = this.data.length;
		DatagramPacket packet = null;
		try {
			packet = new DatagramPacket(data, length, InetAddress.getByName(this.ipv4), this.port);
		} catch (UnknownHostException e) {
			// On an unresolvable address the error is logged and null is returned, so callers get
			// null rather than an exception.
			PNLog.e(LogFilter.UDP, e);
		}
		return packet;
	}

	
	/**
	 * Making UDPPacket from this DatagramPacket object
	 */
	public void unpack(DatagramPacket src) {
		System.arraycopy(src.getData(), src.getOffset(), this.data, 0, src.getLength());
		this.ipv4 = src.getAddress().getHostAddress();
		this.port = src.getPort();
		this.length = src.getLength();
	}
}
