/*
 * Passes a pairing and its result to the controller's listener, if one is set, while holding the
 * controller's monitor, which setPairingListener also takes.
 */
package com.garbevan.api.networklmpl.udp;

final class PairingResultTask implements Runnable {
    final UDPController controller;
    private final Pairing pairing;
    private final int result;

    PairingResultTask(UDPController udpController, Pairing pairing, int result) {
        controller = udpController;
        this.pairing = pairing;
        this.result = result;
    }

    @Override
	public final void run() {
		synchronized (controller) {
			if (controller.mPairingListener != null) {
				controller.mPairingListener.onResult(pairing, result);
			}
		}
	}
}
