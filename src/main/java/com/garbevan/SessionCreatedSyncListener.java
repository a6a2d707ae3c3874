package com.garbevan;

import com.garbevan.api.db.DataSynchronizer;

import java.util.List;

/**
 * Creates instances of {@link SocialTokensListener} and {@link DataSyncResultListener}.
 * On session creation, verifies the social service tokens and starts data synchronization.
 */
final class SessionCreatedSyncListener extends GarbevanCoreSessionManagerListener {
    @Override
    public void onSessionCreated(String sessionId, User user, Game game, List gatewayList) {
        // Base handling runs first; token verification and a non-forced data sync then start
        // independently of each other.
        super.onSessionCreated(sessionId, user, game, gatewayList);

        final GarbevanController controller = GarbevanController.getInstance();

        controller.getSocialServiceManager().tokens(controller.getConfig().getGameSecret(),
                new SocialTokensListener(this, controller));

        // Data synchronization
        DataSynchronizer.startSynchronization(false, new DataSyncResultListener(this));
    }
}
