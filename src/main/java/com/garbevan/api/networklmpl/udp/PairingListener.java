package com.garbevan.api.networklmpl.udp;

import com.garbevan.Peer;

/**
 * Hears the steps of UDP pairing with the room's peers.
 */
public interface PairingListener {
	public void onStartPairing();
	
	public void onDone(Peer peer);
	
	public void onFailure(String message);
	
	public void onResult(Pairing pairing, int result);
}
