package com.garbevan.api.networklmpl.bluetooth;

/**
 * Receives the packets and the failures of an AsyncBluetoothSocket.
 */
public interface AsyncBluetoothSocketListener {
	public void onReceive(BluetoothPacket packet);
	
	public void onFailure(Exception e, AsyncBluetoothSocket socket);
}
