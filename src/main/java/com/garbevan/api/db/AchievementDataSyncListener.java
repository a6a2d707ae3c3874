/*
 * Receives the result of an achievement sync and passes it to a SyncCompletionCallback. Each of
 * the three outcomes logs and then calls onFinished once. Exception and failure also store true
 * under "Achievements" in the DataSyncThread's categoryStatus map; success leaves that map
 * untouched.
 */
package com.garbevan.api.db;

import com.garbevan.GarbevanError;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class AchievementDataSyncListener implements LocalAchievementDB.syncServerListener {
    private final SyncCompletionCallback callback;
    final DataSyncThread thread;

    AchievementDataSyncListener(DataSyncThread thread, SyncCompletionCallback callback) {
        this.thread = thread;
        this.callback = callback;
    }

    @Override
    public final void onException(Exception exception) {
        // A null exception is logged with a fixed note instead of its message.
        PNLog.w(LogFilter.DB, "Exception, synchronized data of achievement. " + (exception == null ? "Exception is null" : exception.getMessage()));
        // The map entry is written before onFinished, so anything the callback runs already sees
        // it.
        this.thread.categoryStatus.put("Achievements", true);
        this.callback.onFinished();
    }

    @Override
    public final void onFailure(GarbevanError error) {
        PNLog.w(LogFilter.DB, "Failed, synchronized data of achievement.");
        this.thread.categoryStatus.put("Achievements", true);
        this.callback.onFinished();
    }

    @Override
    public final void onSuccess() {
        PNLog.i(LogFilter.DB, "Success, synchronized data of achievement.");
        this.callback.onFinished();
    }
}
