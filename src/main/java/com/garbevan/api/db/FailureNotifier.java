/*
 * Runnable that hands a stored error to DataSynchronizer's static listener, on whichever thread
 * runs it.
 */
package com.garbevan.api.db;

import com.garbevan.GarbevanError;

final class FailureNotifier implements Runnable {

    final private GarbevanError error;
    FailureNotifier(GarbevanError error) {
        this.error = error;
    }
    @Override
    public void run() {
        DataSynchronizer.mDataSynchronizerListener.onFailure(error);
    }
}
