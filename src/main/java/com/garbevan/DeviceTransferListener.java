/*
 * Handles the result of moving this device to a newly created session. Exceptions and failures go
 * to the game listener and then to the general listener. Success replays the stored session
 * details to the core session listener and then signals a user update.
 */
package com.garbevan;

import com.garbevan.api.manager.NullDeviceManagerListener;

import java.util.List;

final class DeviceTransferListener extends NullDeviceManagerListener {
	final SessionCreatedListener parent;
	private final String sessionId;
	private final User user;
	private final Game game;
	private final List gatewayList;

	/**
	 * The new session's id, user, game and gateway list are captured here so that
	 * onTransferSuccess can pass them on unchanged.
	 */
	DeviceTransferListener(SessionCreatedListener parent, String sessionId, User user, Game game, List gatewayList) {
		this.parent = parent;
		this.sessionId = sessionId;
		this.user = user;
		this.game = game;
		this.gatewayList = gatewayList;
	}

    @Override
    public void onException(Exception exception) {
        // If both listener fields hold the same object, the game listener is skipped here, so it
        // is not called twice for one error.
        if (parent.controller.mGarbevanListener != parent.controller.mGameGarbevanListener) {
            parent.controller.mGameGarbevanListener.onException(exception);
        }
        parent.controller.mGarbevanListener.onException(exception);
    }

    @Override
    public void onFailure(GarbevanError error) {
        if (parent.controller.mGarbevanListener != parent.controller.mGameGarbevanListener) {
            parent.controller.mGameGarbevanListener.onFailure(error);
        }
        parent.controller.mGarbevanListener.onFailure(error);
    }

    @Override
    public void onTransferSuccess() {
        // The core session listener is told about the session first, and the user-update callback
        // fires after it.
        parent.controller.mPNCoreSessionManagerListener.onSessionCreated(sessionId, user, game, gatewayList);
        parent.controller.mGarbevanListener.onUserUpdate();
    }
}
