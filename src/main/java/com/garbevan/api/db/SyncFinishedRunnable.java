/*
 * Clears ItemHistory's synchronizing flag and then sends its unsent records, so the flag is
 * already false while sendUnsentRecords runs.
 */
package com.garbevan.api.db;

final class SyncFinishedRunnable implements Runnable {
    final ItemHistory history;

    SyncFinishedRunnable(ItemHistory history) {
        this.history = history;
    }

    @Override
    public final void run() {
        this.history.mSynchronizingWithServer = false;
        this.history.sendUnsentRecords();
    }
}
