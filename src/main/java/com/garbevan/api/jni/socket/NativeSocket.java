package com.garbevan.api.jni.socket;

import com.garbevan.api.jni.Native;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public class NativeSocket {
	
	/**
	 * Zero means no socket. openDatagramSocket reports failure when the native call returns zero.
	 */
	int socketfd = 0;
	
	public NativeSocket(){
		
	}
	
	/**
	 * Open a datagram socket
	 * @return True if success
	 */
	public boolean openDatagramSocket(){
		socketfd = Native.OpenDatagramSocket();
		// Only a zero descriptor counts as failure.
		if( socketfd != 0 ){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Bind to the socket
	 * @param ipAddress The address to bind 
	 * @param port The port number to bind
	 */
	public void bind(String ipAddress, int port) throws UnknownHostException{
		Native.Bind( InetAddress.getByName(ipAddress).getHostAddress().getBytes(), port, socketfd );
	}
	
	/**
	 * Close the socket.
	 */
	public void close(){
		Native.Close(socketfd);
	}

	/**
	 * Send the DatagramPacket through the socket. 
	 * @param packet The specified packet
	 * @param ttl TTL(Time To Live) of the packet 
	 */
	public void sendto(DatagramPacket packet, int ttl) throws IOException{
		NativePacketStructure struct = new NativePacketStructure();
		// Only the first getLength() bytes of this array are meaningful to the native send.
		struct.data = packet.getData();
		struct.length = packet.getLength();
		struct.address = packet.getAddress().getHostAddress();
		struct.port = packet.getPort();
		struct.ttl = ttl;
		Native.SendTo( struct, socketfd );
	}
	
	/**
	 * Receive datagram packet from the socket and store information to the DatagramPacket.
	 * @param packet The specified packet to store the received data. 
	 */
	public void recvfrom(DatagramPacket packet) throws IOException{
		// Any Throwable is logged and rethrown as an IOException. If a later step
		// fails, the packet may be partly updated.
		try{
			NativePacketStructure struct = new NativePacketStructure();
			Native.RecvFrom( struct, socketfd );
			
			InetSocketAddress socketAddress = new InetSocketAddress(struct.address, struct.port);
			
			// setSocketAddress already sets both address and port. The next two calls set the same
			// values again.
			packet.setSocketAddress( socketAddress );
			packet.setAddress( socketAddress.getAddress() );
			packet.setPort( socketAddress.getPort() );
			
			packet.setData( struct.data );
			// Must follow setData, which resets the length to the full buffer size.
			packet.setLength( struct.length );
		}catch (Throwable e) {
			PNLog.e( LogFilter.NATIVE, e );
			throw new IOException( e );
		}
	}
	
	/**
	 * Get local bound IP address.
	 * @return IP Address
	 */
	public String getBoundIP(){
		return Native.GetLocalAddress(socketfd);
	}
	
	public int getBoundPort(){
		return Native.GetLocalPort(socketfd);
	}
	
}
