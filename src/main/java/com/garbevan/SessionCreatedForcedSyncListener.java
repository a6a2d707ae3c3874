/*
 * When a session is created, runs the base session handling first and then starts a data
 * synchronization with the flag set to true and no result listener.
 */
package com.garbevan;

import com.garbevan.api.db.DataSynchronizer;

import java.util.List;

final class SessionCreatedForcedSyncListener extends GarbevanCoreSessionManagerListener {

    @Override
    public void onSessionCreated(String sessionId, User user, Game game, List gatewayList) {
        super.onSessionCreated(sessionId, user, game, gatewayList);
        DataSynchronizer.startSynchronization(true, null);
    }
}
