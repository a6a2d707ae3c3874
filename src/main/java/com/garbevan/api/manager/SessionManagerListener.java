package com.garbevan.api.manager;

import com.garbevan.Game;
import com.garbevan.User;

import java.util.List;

/**
 * Callbacks for SessionManager requests.
 */
public interface SessionManagerListener extends ManagerListener {

	/**
	 * @param sessionId the private session id.
	 * @param splashes the Splash models delivered with the session.
	 */
	public void onSessionCreated(String sessionId, User user, Game game, List splashes);

	public void onSessionVerifySuccess();

	public void onSessionDeleteSuccess();

	public void onSessionTouchSuccess();

	/**
	 * @param encryptedUserKey the new user key, encrypted with the game secret.
	 */
	public void onGeneratedUserKey(String encryptedUserKey);

	/**
	 * Called instead of onFailure when the server refuses this version of the game.
	 */
	public void onSessionNeedUpdate();

	/**
	 * Called instead of onFailure when the server is under maintenance.
	 */
	public void onServerMaintenance();

}
