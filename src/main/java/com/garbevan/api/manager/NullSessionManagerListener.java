package com.garbevan.api.manager;

import com.garbevan.Game;
import com.garbevan.User;

import java.util.List;

/**
 * Ignores every session success result and only tells the delegate, if any, that it is complete.
 */
public class NullSessionManagerListener extends NullManagerListener implements SessionManagerListener {

	public NullSessionManagerListener() { super(false); }
	public NullSessionManagerListener(boolean useGarbevanListener) { super(useGarbevanListener); }
	public NullSessionManagerListener(ManagerListener delegate) { super(delegate); }

	@Override
	public void onSessionCreated(String sessionId, User user, Game game, List splashes) {
		delegateOnComplete();
	}

	@Override
	public void onSessionVerifySuccess() {
		delegateOnComplete();
	}

	@Override
	public void onSessionDeleteSuccess() {
		delegateOnComplete();
	}

	@Override
	public void onSessionTouchSuccess() {
		delegateOnComplete();
	}

	@Override
	public void onGeneratedUserKey(String encryptedUserKey) {
		delegateOnComplete();
	}

	/**
	 * Like an error, this goes on to a session delegate; any other delegate is only completed.
	 */
	@Override
	public void onSessionNeedUpdate() {
		if (delegate instanceof SessionManagerListener) {
			((SessionManagerListener) delegate).onSessionNeedUpdate();
		} else {
			delegateOnComplete();
		}
	}

	/**
	 * Like an error, this goes on to a session delegate; any other delegate is only completed.
	 */
	@Override
	public void onServerMaintenance() {
		if (delegate instanceof SessionManagerListener) {
			((SessionManagerListener) delegate).onServerMaintenance();
		} else {
			delegateOnComplete();
		}
	}

}
