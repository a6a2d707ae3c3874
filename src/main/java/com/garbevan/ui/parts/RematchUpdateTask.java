package com.garbevan.ui.parts;

/**
 * Refreshes the rematch dialog from its current mSec and mMSec values.
 */
final class RematchUpdateTask implements Runnable {
    RematchUpdateTask( final RematchDialog thisIn ) {
        this.thisIn = thisIn;
    }
    public final void run() {
        thisIn.updateState(thisIn.mSec, thisIn.mMSec);
    }
    final RematchDialog thisIn;
}
