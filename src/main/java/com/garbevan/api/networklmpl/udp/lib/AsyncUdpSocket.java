package com.garbevan.api.networklmpl.udp.lib;

import com.garbevan.api.jni.socket.NativeSocket;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * UDP socket whose receiving, dispatching and sending each run on their own worker thread.
 */
public class AsyncUdpSocket implements SocketErrorListener {
	
	final public int PACKET_SIZE = 9216;
	
	private ExecutorService exec;
	
	private PacketReader reader;
	private PacketSender sender;
	ReceivePacketHandler callback;
	NativeSocket socket;
	
	AsyncUdpSocketListener delegate;

	public AsyncUdpSocket(AsyncUdpSocketListener delegate) {
		
		if(delegate == null) {
			throw new NullPointerException("DatagramSocket or DatagramDelegate is null in AsyncUdpSocket().");
		}
		
		// If the native socket fails to open, this is only logged and the workers are not started.
		boolean opened = false;
		try {
			this.socket = new NativeSocket();
			if (this.socket.openDatagramSocket()) {
				opened = true;
				PNLog.i (LogFilter.NATIVE, "Opened.");
			} else {
				PNLog.e (LogFilter.NATIVE, "Can't open socket.");
			}
		} catch (Exception e) {
			PNLog.e (LogFilter.NATIVE, e);
		}
		this.delegate = delegate;
		this.callback = new ReceivePacketHandler(this, this);
		this.reader = new PacketReader(this, this);
		this.sender = new PacketSender(this, this);
		if (!opened) {
			return;
		}
		this.exec = Executors.newCachedThreadPool(new DaemonThreadFactory(this));
		this.exec.execute(callback);
		this.exec.execute(reader);
		this.exec.execute(sender);
		// shutdown() stops new tasks from being accepted, but the three tasks already submitted
		// keep running.
		this.exec.shutdown();
	}
	
	/**
	 * Gets Host IP Address in string.
	 * @return Host IP Address
	 */
	public String getHost () {
		return this.socket.getBoundIP();
	}
	
	/**
	 * Gets Port Number which is assinged for communicating.
	 * @return Port Nubmer
	 */
	public int getPort () {
		return this.socket.getBoundPort();
	}
	
	
	public void handleIOException(IOException exception) {
		// shutdownNow() interrupts every worker thread and the native socket is closed, so the
		// failure stops all I/O on this socket, not only the operation that raised it.
		exec.shutdownNow();
		socket.close();
		PNLog.e(LogFilter.UDP,"AsyncUdpSocket shut down due to I/O excpetions." + exception.getLocalizedMessage());
		delegate.onFaild(exception, this);
	}
	
	public void send(DatagramPacket packet) {
		
	}
	
	public void send(String data, String host, int port) {
		// The string is encoded with the platform default charset and sent with TTL 64.
		send(data.getBytes(), host, port, 64);
	}
	
	public void send(byte[] data, String host, int port) {
		send(data, host, port, 64);
	}
	
	public void send(byte[] data, String host, int port, int ttl) {
		try {
			// The host is resolved here, on the caller's thread. An unknown host is reported to
			// the delegate, while other errors are only printed.
			InetAddress destination = InetAddress.getByName(host);
			DatagramPacket packet = new DatagramPacket(data, data.length, destination, port);
			UDPPacket sendPacket = new UDPPacket(packet.getAddress().getHostAddress(), port, packet.getData(), ttl);
			this.sender.addToQueue(sendPacket);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			delegate.onFaild(e, this);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	public void sendDummy (String host, int port) {
	    try {
	        // Sends the 2-byte payload "{}" with TTL 1 directly on the caller's thread, skipping
	        // the sender queue.
	        DatagramPacket packet = new DatagramPacket("{}".getBytes(), 2, InetAddress.getByName(host), port);
	        this.socket.sendto (packet, 1);
	    } catch (Exception e) {
	        PNLog.e (LogFilter.NATIVE, e);
	    }
	}
}
