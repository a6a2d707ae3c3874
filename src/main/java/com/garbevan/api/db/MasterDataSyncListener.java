/*
 * Receives the result of the master data sync started by MasterDataSyncThread and passes it back
 * through the shared one-element result array and the latch. Every path sets result[0] before
 * counting the latch down, so the waiting thread reads a settled value. result[0] is true only
 * when a non-guest user's sync succeeded, which is the only case in which the thread goes on.
 */
package com.garbevan.api.db;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.api.manager.MasterManager;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.concurrent.CountDownLatch;

final class MasterDataSyncListener implements MasterManager.syncServerListener {
    private final CountDownLatch latch;
    private final boolean[] result;
    final MasterDataSyncThread thread;

    MasterDataSyncListener(MasterDataSyncThread thread, boolean[] result, CountDownLatch latch) {
        this.thread = thread;
        this.result = result;
        this.latch = latch;
    }

    @Override
    public final void onFailure(GarbevanError error) {
        LogFilter logFilter = LogFilter.MASTER;
        StringBuilder append = new StringBuilder("Failed to synchronize master data. Error: ");
        // A null error is logged as "unknown".
        PNLog.w(logFilter, append.append(error != null ? error.getErrorMessage() : "unknown").toString());
        this.result[0] = false;
        // The failure is reported here, so the thread only has to stop when it sees false.
        DataSynchronizer.callFailureListener(error);
        this.latch.countDown();
    }

    @Override
    public final void onSuccess() {
        if (!GarbevanController.getInstance().getCurrentUser().isGuest()) {
            PNLog.i(LogFilter.MASTER, "Master data synchronization has done.");
            this.result[0] = true;
        } else {
            PNLog.i(LogFilter.MASTER, "Master data is only synchronized data becase current user is guest.");
            this.result[0] = false;
            DataSynchronizer.callSuccessListener();
        }
        this.latch.countDown();
    }
}
