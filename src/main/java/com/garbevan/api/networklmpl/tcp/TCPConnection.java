package com.garbevan.api.networklmpl.tcp;

/**
 * The open TCP back channel as its observers see it.
 */
public interface TCPConnection {
	public void close();
	
	public String getAddress();
	
	public int getPort();
	
	public void sendMessage(String message);
}
