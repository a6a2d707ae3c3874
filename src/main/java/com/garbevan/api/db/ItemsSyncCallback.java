/*
 * Counts down the shared latch once when the items sync reports it is finished, which is one of
 * the three counts DataSyncThread waits for.
 */
package com.garbevan.api.db;

import java.util.concurrent.CountDownLatch;

final class ItemsSyncCallback implements SyncCompletionCallback {

    final SyncStarter syncStarter;
    private final CountDownLatch latch;
    
    ItemsSyncCallback(SyncStarter syncStarter, CountDownLatch latch) {
        this.syncStarter = syncStarter;
        this.latch = latch;
    }
    
    @Override
    public void onFinished() {
        latch.countDown();
    }
}
