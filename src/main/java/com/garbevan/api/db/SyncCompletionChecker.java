/*
 * Runs on the main thread once the latch has reached zero and picks which SyncResultCallback
 * method to call from the category status map.
 */
package com.garbevan.api.db;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.Collection;

final class SyncCompletionChecker implements Runnable {
    final DataSyncThread syncThread;
    
    SyncCompletionChecker(DataSyncThread syncThread) {
        this.syncThread = syncThread;
    }

    @Override
    public void run() {
        Boolean flagOfAllSyncFinished = false;
        for (Boolean flagOfEachCategorySyncFinished : (Collection<Boolean>) syncThread.categoryStatus.values()) {
            // ORs every flag together: all false, the values CategoryStatusMap starts with, leads
            // to onSyncFinished, and any single true leads to onSyncTimeout.
            flagOfAllSyncFinished |= flagOfEachCategorySyncFinished;
        }
        
        if (flagOfAllSyncFinished) {
            
            PNLog.w(LogFilter.DB, "synchronized timed out.");

            syncThread.callback.onSyncTimeout();

        } else {
            PNLog.i(LogFilter.DB, "All synchronized Finished. ");

            syncThread.callback.onSyncFinished();
        }

    }
}
