package com.garbevan.api.networklmpl.udp;

/**
 * Tells the controller's pairing listener that pairing has started, under the controller's lock;
 * it does nothing when no listener is set.
 */
final class PairingStartTask implements Runnable {
    final UDPController outer;

    PairingStartTask(UDPController controller) {
        this.outer = controller;
    }

    @Override
    public final void run() {
        synchronized (this.outer) {
            if (this.outer.mPairingListener != null) {
                this.outer.mPairingListener.onStartPairing();
            }
        }
    }
}
