/*
 * Reports a DataSyncThread's end to DataSynchronizer: a finished sync calls its success listener,
 * and a timeout calls its failure listener with no error.
 */
package com.garbevan.api.db;

final class DataSynchronizerCallback implements SyncResultCallback {
    final MasterDataSyncThread thread;

    DataSynchronizerCallback(MasterDataSyncThread thread) {
        this.thread = thread;
    }

    @Override
    public final void onSyncFinished() {
        DataSynchronizer.callSuccessListener();
    }

    @Override
    public final void onSyncTimeout() {
        DataSynchronizer.callFailureListener(null);
    }
}
