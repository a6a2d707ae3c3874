package com.garbevan.api.jni;

import com.garbevan.api.jni.socket.NativePacketStructure;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

public class Native {
	private final static String NATIVELIBRARY = "plugins";
	
	public static boolean isAvailable = false;
	
	/**
	 * Guarded by isAvailable, so calls after a successful load do nothing. After a failed load a
	 * later call tries again.
	 */
	public synchronized static void initialize(){
		if( !isAvailable ){
			String arch = System.getProperty( "os.arch" );
			PNLog.i( LogFilter.NATIVE, "CPU Architecture is " + arch );
			
			try{
				// Any Throwable from loading is logged and leaves isAvailable false. Callers must
				// check isAvailable before calling the native methods below.
				System.loadLibrary( NATIVELIBRARY );
				isAvailable = true;
			}catch (Throwable e) {
				PNLog.e( LogFilter.NATIVE, e.toString() );
				PNLog.e( LogFilter.NATIVE, "Could not load library. Invalid CPU architecture." );
			}
			// Logged on both paths, whether or not the load succeeded.
			PNLog.i( LogFilter.NATIVE, "Load native library : " + NATIVELIBRARY );
		}
	}
	
	static {
		// Runs on first use of the class, so loading is attempted before any native method can be
		// called.
		initialize();
	}

	public static native String UDPSendAndRecvTest();
	
	///////////////////////////////////////////////////
	// Methods for socket messaging.
	
	// Open a datagram socket.
	// Return the socket descriptor.
	public static native int OpenDatagramSocket();
	
	// Bind to the socket.
	public static native int Bind(byte[] address, int port, int socketfd);
	
	// Close the socket.
	public static native int Close(int socketfd);
	
	// Send data to specified IP / port.
	public static native int SendTo(NativePacketStructure packet, int socketfd);
	
	// Receive data from socket.
	public static native int RecvFrom(NativePacketStructure packet, int socketfd);
	
	// Get local bound IP address.
	// Return the IP address.
	public static native String GetLocalAddress(int socketfd);
	
	// Get local bound port number.
	public static native int GetLocalPort(int socketfd);
	
	// Get MAC address.
	public static native String GetMacAddress();
	
}
