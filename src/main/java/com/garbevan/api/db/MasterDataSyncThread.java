/*
 * Runs the master data sync, waits on a latch until MasterDataSyncListener has reported, and then
 * starts a DataSyncThread whose DataSynchronizerCallback reports the overall result. Passing
 * synced as true skips the master step.
 */
package com.garbevan.api.db;

import com.garbevan.api.manager.MasterManager;

import java.util.concurrent.CountDownLatch;

final class MasterDataSyncThread extends Thread {
    boolean synced = false;

    public MasterDataSyncThread(boolean synced) {
        this.synced = synced;
    }

    @Override
    public final void run() {
        if (!this.synced) {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            boolean[] result = new boolean[1];
            MasterManager.getInstance().syncMasterDataWithServer(new MasterDataSyncListener(this, result, countDownLatch));
            try {
                countDownLatch.await();
                // False means the listener has already called a DataSynchronizer listener, so no
                // data sync is started.
                if (!result[0]) {
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupted wait is reported as a failure with no error, and no data sync
                // follows.
                DataSynchronizer.callFailureListener(null);
                return;
            }
        }
        new DataSyncThread(new DataSynchronizerCallback(this)).start();
    }
}
