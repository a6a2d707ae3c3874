/*
 * Receives the result of an item sync and passes it to a SyncCompletionCallback. Every outcome
 * logs and then calls onFinished once. Exception and failure first store true under "Items" in the
 * DataSyncThread's categoryStatus map; success does not touch it.
 */
package com.garbevan.api.db;

import com.garbevan.GarbevanError;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class ItemDataSyncListener implements ItemHistory.syncServerListener {
    private final SyncCompletionCallback callback;
    final DataSyncThread thread;

    ItemDataSyncListener(DataSyncThread thread, SyncCompletionCallback callback) {
        this.thread = thread;
        this.callback = callback;
    }

    @Override
    public final void onException(Exception exception) {
        // A null exception is logged with a fixed note in place of its message.
        PNLog.w(LogFilter.DB, "Exception, synchronized data of item. " + (exception == null ? "Exception is null" : exception.getMessage()));
        // The entry is set before onFinished, so it is in place when the callback runs.
        this.thread.categoryStatus.put("Items", true);
        this.callback.onFinished();
    }

    @Override
    public final void onFailure(GarbevanError error) {
        PNLog.w(LogFilter.DB, "Failed, synchronized data of item");
        this.thread.categoryStatus.put("Items", true);
        this.callback.onFinished();
    }

    @Override
    public final void onSuccess() {
        PNLog.i(LogFilter.DB, "Success, synchronized data of item.");
        this.callback.onFinished();
    }
}
