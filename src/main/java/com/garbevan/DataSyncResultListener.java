/*
 * Reports the end of the data synchronization started after a session is created to the controller
 * singleton's game listener. Success and failure both lead to the same callback, so the game hears
 * that the session is ready whichever way synchronization ends.
 */
package com.garbevan;

import com.garbevan.api.db.DataSynchronizer.DataSynchronizerListener;

final class DataSyncResultListener implements DataSynchronizerListener {
    final SessionCreatedSyncListener parent;

    DataSyncResultListener(SessionCreatedSyncListener parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess() {
        GarbevanController.getInstance().getGameGarbevanListener().onSessionCreatedWithDataSynced(); // Notify the users of synchronization completion.
    }

    @Override
    public void onFailure(GarbevanError error) {
        // Notify the users even though synchronization failed.
        GarbevanController.getInstance().getGameGarbevanListener().onSessionCreatedWithDataSynced();
    }
}
