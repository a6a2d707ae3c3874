/*
 * Defers a call to the manager's startSynchronization to whichever thread or handler runs this
 * Runnable.
 */
package com.garbevan.api.networklmpl.nearby;

final class StartSyncRunnable implements Runnable {
    final NearbyManager manager;

    StartSyncRunnable(NearbyManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.startSynchronization();
    }
}
