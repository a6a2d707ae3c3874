package com.garbevan.api.networklmpl.udp;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

/**
 * Fires after a pairing timeout and reports failure only if the controller's mIsPairingTimeout
 * flag is still set.
 */
final class PairingTimeoutTask implements Runnable {
    final UDPController outer;

    PairingTimeoutTask(UDPController controller) {
        this.outer = controller;
    }

    @Override
    public final void run() {
        // Clearing mIsPairingTimeout before this runs suppresses the failure; unlike the other
        // pairing tasks, this one takes no lock.
        if (this.outer.mIsPairingTimeout) {
            if (this.outer.mPairingListener != null) {
                PNLog.w(LogFilter.PAIRING, "Pairing Timeout. Call onFailure");
                this.outer.mPairingListener.onFailure("Pairing failed.");
            } else {
                PNLog.w(LogFilter.PAIRING, "unset pairingListener");
            }
        }
    }
}
