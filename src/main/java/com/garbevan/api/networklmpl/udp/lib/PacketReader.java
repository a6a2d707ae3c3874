package com.garbevan.api.networklmpl.udp.lib;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.HashMap;

/* package */ final class PacketReader implements Runnable {
	
	final AsyncUdpSocket socket;
	
	HashMap packets;
	private int readIndex;
	private SocketErrorListener listener;
	
	public PacketReader(AsyncUdpSocket socket, SocketErrorListener listener) {
		this.socket = socket;
		this.packets = new HashMap(30);
		this.readIndex = 0;
		this.listener = listener;
		// Thirty UDPPacket slots are filled up front; each slot gets a new UDPPacket once it is used.
		for(int i = 0; i < 30; i++) {
			this.packets.put(i, new UDPPacket());
		}
	}
	
	public final void run() {
		byte[] buf = new byte[socket.PACKET_SIZE];
		DatagramPacket receivePacket = new DatagramPacket(buf, socket.PACKET_SIZE);
		
		while (true) {
			try {
				this.socket.socket.recvfrom(receivePacket);
				UDPPacket packet =  (UDPPacket) this.packets.get(readIndex);
				packet.unpack(receivePacket);
				this.packets.put(readIndex, new UDPPacket());
				// The index wraps after 30: slots 0..29 are used in order, then slot 0 again.
				readIndex++;
				if (readIndex == 30) {
					readIndex = 0;
				}
				// A queued packet is never refilled, as its slot already holds a new UDPPacket
				// for the next round.
				this.socket.callback.addToQueue(packet);
			} catch (IOException e) {
				listener.handleIOException(e);
				return;
			}
		}
	}
}
