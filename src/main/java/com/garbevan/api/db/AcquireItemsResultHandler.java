/*
 * Hands the server's answer to one batched acquire-items request to every
 * ChangeItemQuantityListener waiting on it, then reports the outcome to ItemHistory. The listeners
 * list holds Pairs whose second element is the listener. Failure and exception both go through
 * failAll. On success the listeners are answered and the returned ownerships go to
 * history.sentRecord.
 */
package com.garbevan.api.db;

import android.util.Pair;

import com.garbevan.ItemOwnership;
import com.garbevan.GarbevanError;
import com.garbevan.api.manager.ItemAcquireItemsListener;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.List;

final class AcquireItemsResultHandler implements ItemAcquireItemsListener {
    final ItemHistory history;
    private final List listeners;

    AcquireItemsResultHandler(ItemHistory history, List listeners) {
        this.history = history;
        this.listeners = listeners;
    }

    /**
     * Tells every listener about the error, then puts all the pairs back into
     * history.mChangeItemQuantityListeners, and only then calls sentFailed, so they are back in
     * that list before sentFailed runs.
     */
    private void failAll(GarbevanError error) {
        for (Pair pair : (List<Pair>) this.listeners) {
            ((ItemHistory.ChangeItemQuantityListener) pair.second).onFailure(error);
        }
        this.history.mChangeItemQuantityListeners.addAll(this.listeners);
        this.history.sentFailed();
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onException(Exception exception) {
        PNLog.w(LogFilter.DB, "Failed to synchronize with server. Exception:" + exception.getMessage());
        // Wraps the exception in a GarbevanError so both error paths share failAll.
        failAll(new GarbevanError("", exception));
    }

    @Override
    public final void onFailure(GarbevanError error) {
        PNLog.w(LogFilter.DB, "Failed to synchronize with server. ErrorCode:" + error.code);
        failAll(error);
    }

    @Override
    public final void onSuccess(List list) {
        // The list must hold at least one element, because the log reads the quantity of its first
        // entry.
        PNLog.i(LogFilter.JUNIT, "acquireItems is success." + ((ItemOwnership) list.get(0)).getQuantity() + ". acquireListeners size is " + this.listeners.size());
        int i = 0;
        while (i < this.listeners.size()) {
            // Only the last listener receives the list; earlier ones are told they were merged.
            // With three listeners, indices 0 and 1 get onMerged and index 2 gets onSuccess.
            if (i + 1 == this.listeners.size()) {
                ((ItemHistory.ChangeItemQuantityListener) ((Pair) this.listeners.get(i)).second).onSuccess(list);
            } else {
                ((ItemHistory.ChangeItemQuantityListener) ((Pair) this.listeners.get(i)).second).onMerged();
            }
            i++;
        }
        this.history.sentRecord(list);
    }
}
