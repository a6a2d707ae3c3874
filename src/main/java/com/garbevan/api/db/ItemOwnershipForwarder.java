/*
 * Adapts an item-ownership request to an ItemHistory.syncServerListener. Errors and exceptions
 * pass straight through. On success the received map first goes to history.updateOwnerships, so
 * the listener's onSuccess runs only after that call has returned. onComplete does nothing.
 */
package com.garbevan.api.db;

import com.garbevan.GarbevanError;
import com.garbevan.api.manager.ItemOwnershipListener;

import java.util.HashMap;

final class ItemOwnershipForwarder implements ItemOwnershipListener {
    final ItemHistory history;
    private final ItemHistory.syncServerListener listener;

    ItemOwnershipForwarder(ItemHistory history, ItemHistory.syncServerListener listener) {
        this.history = history;
        this.listener = listener;
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onException(Exception exception) {
        this.listener.onException(exception);
    }

    @Override
    public final void onFailure(GarbevanError error) {
        this.listener.onFailure(error);
    }

    @Override
    public final void onSuccess(HashMap hashMap) {
        this.history.updateOwnerships(hashMap);
        this.listener.onSuccess();
    }
}
