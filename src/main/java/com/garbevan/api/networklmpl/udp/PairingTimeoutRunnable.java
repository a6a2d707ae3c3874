/*
 * On pairing timeout, clears the controller's timeout flag, then, under the controller's monitor,
 * reports failure to the pairing listener if one is set.
 */
package com.garbevan.api.networklmpl.udp;

final class PairingTimeoutRunnable implements Runnable {
	
	final UDPController controller;
	
	PairingTimeoutRunnable(UDPController controller) {
		this.controller = controller;
	}
	
	// Pairing timeout
	public final void run() {
		controller.mIsPairingTimeout = false;
		synchronized (controller) {
			if (controller.mPairingListener != null)
				controller.mPairingListener.onFailure ("Pairing failed.");
		}
	}

}
