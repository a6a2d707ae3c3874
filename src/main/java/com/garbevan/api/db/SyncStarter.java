/*
 * Runs on the main looper and starts the items, achievements and leaderboards sync in turn, each
 * with its own completion callback that counts down the shared latch. A category switched off in
 * the config counts down at once, so DataSyncThread's wait never depends on a sync that was not
 * started.
 */
package com.garbevan.api.db;

import com.garbevan.GarbevanController;

import java.util.concurrent.CountDownLatch;

final class SyncStarter implements Runnable {

    final DataSyncThread syncThread;
    private final CountDownLatch latch;

    SyncStarter(DataSyncThread thread, CountDownLatch latch) {
        this.syncThread = thread;
        this.latch = latch;
    }
    
    @Override
    public void run() {
        
        SyncCompletionCallback callback;
        
        // A fresh callback is made for each category; the local variable is reused, but each
        // listener keeps the instance it was given.
        callback = new ItemsSyncCallback(this, latch);
        if (GarbevanController.getInstance().getConfig().isItemsEnabled()) {
            ItemHistory.getInstance().startSynchronizationWithServer(new ItemDataSyncListener(syncThread, callback));            
        } else {
            // Calling onFinished directly keeps the count right; for example, with items off and
            // the other two on, the latch drops from 3 to 2 here and then waits only for the two
            // real syncs.
            callback.onFinished();
        }
        
        callback = new AchievementsSyncCallback(this, latch);
        if (GarbevanController.getInstance().getConfig().isAchievementEnabled()) {
            LocalAchievementDB.getInstance().startSynchronizationWithServer(new AchievementDataSyncListener(syncThread, callback));            
        } else {
            callback.onFinished();
        }
        
        callback = new LeaderboardsSyncCallback(this, latch);
        if (GarbevanController.getInstance().getConfig().isLeaderboardsEnabled()) {
            LocalLeaderboardDB.getInstance().startSynchronizationWithServer(new LeaderboardDataSyncListener(syncThread, callback));            
        } else {
            callback.onFinished();
        }
    }    
}
