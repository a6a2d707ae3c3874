package com.garbevan.api.jni.socket;

/**
 * One datagram as the native library "plugins" reads it in SendTo and fills it in RecvFrom.
 */
public class NativePacketStructure {
	public byte[] data;
	public int length;
	public String address;
	public int port;
	public int ttl;
	
	public NativePacketStructure(){
		
	}
}
