/*
 * Reports the outcome of a leaderboard sync to a SyncCompletionCallback. Both outcomes log and
 * call onFinished. Only failure first stores true under "Leaderboards" in the DataSyncThread's
 * categoryStatus map. Unlike the item and achievement listeners, there is no separate exception
 * path.
 */
package com.garbevan.api.db;

import com.garbevan.GarbevanError;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class LeaderboardDataSyncListener implements LocalLeaderboardDB.syncServerListener {
    private final SyncCompletionCallback callback;
    final DataSyncThread thread;

    LeaderboardDataSyncListener(DataSyncThread thread, SyncCompletionCallback callback) {
        this.thread = thread;
        this.callback = callback;
    }

    @Override
    public final void onFailure(GarbevanError error) {
        PNLog.w(LogFilter.DB, "Failed, synchronized data of leaderboard.");
        this.thread.categoryStatus.put("Leaderboards", true);
        this.callback.onFinished();
    }

    @Override
    public final void onSuccess() {
        PNLog.i(LogFilter.DB, "Success, synchronized data of leaderboard.");
        this.callback.onFinished();
    }
}
