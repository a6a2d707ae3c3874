/*
 * Sends "hello" from an AsyncUdpSocket to a plain DatagramSocket on loopback, then sends "world"
 * back to the address the datagram came from. The test checks that the datagram's source port
 * equals socket.getPort(), so the reply reaches the AsyncUdpSocket, whose listener must report the
 * text along with the sender's IPv4 address and port.
 */
package com.garbevan.api.networklmpl.udp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbevan.api.jni.Native;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A datagram out and one back on loopback through the native library "plugins". */
@RunWith(RobolectricTestRunner.class)
public class AsyncUdpSocketTest {
	@Test
	public void sendAndReceive() throws Exception {
		final BlockingQueue<UDPPacket> received = new ArrayBlockingQueue<UDPPacket>(4);
		AsyncUdpSocket socket = new AsyncUdpSocket(new AsyncUdpSocketListener() {
			public void onFaild(Exception exception, AsyncUdpSocket s) {}
			public void onReceive(UDPPacket packet, AsyncUdpSocket s) { received.add(packet); }
		});
		// The sockets rely on the native library, so it must have loaded.
		assertTrue(Native.isAvailable);
		try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			// The receive below gives up after 5 s instead of blocking the test.
			peer.setSoTimeout(5000);
			socket.send("hello", "127.0.0.1", peer.getLocalPort());
			DatagramPacket in = new DatagramPacket(new byte[64], 64);
			peer.receive(in);
			assertEquals("hello", new String(in.getData(), 0, in.getLength(), "UTF-8"));
			assertEquals(socket.getPort(), in.getPort());
			peer.send(new DatagramPacket("world".getBytes("UTF-8"), 5, in.getSocketAddress()));
			// Waits up to 5 s for the listener to queue the reply.
			UDPPacket back = received.poll(5, TimeUnit.SECONDS);
			// Only the first length bytes of data hold the datagram.
			assertEquals("world", new String(back.data, 0, back.length, "UTF-8"));
			assertEquals("127.0.0.1", back.ipv4);
			assertEquals(peer.getLocalPort(), back.port);
		}
	}
}
