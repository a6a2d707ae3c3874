package com.garbevan.api.networklmpl.tcp;

/**
 * Observer of the TCP back channel, registered through TCPBackChannel.registerObserver.
 */
public interface TCPBackChannelListener {
	public void onConnect(TCPConnection conn);
	
	public void onDisconnect(String message);
	
	public void onError(String message);
	
	public void onReceive(String message, TCPConnection conn);
}
