package com.garbevan.api.networklmpl.udp;

import com.garbevan.Peer;

/**
 * A peer being paired over UDP and the pair id the server gave for it.
 */
public class Pairing {
	public Peer peer;
	public String pairingID;
	
	public Pairing() {
	}
	
	@Override
	public String toString() {
		return "Pairing[" + pairingID + "] " + peer;
	}
}
