/*
 * Serves a caller that wants no game data: every success callback discards its argument and calls
 * delegateOnComplete; failure and completion callbacks are inherited from NullManagerListener.
 */
package com.garbevan.api.manager;

import com.garbevan.Game;

import java.util.HashMap;

/**
 * Ignores every game success result and only tells the delegate, if any, that it is complete.
 */
public class NullGameManagerListener extends NullManagerListener implements GameManagerListener {

	/**
	 * Same as passing false for useGarbevanListener.
	 */
	public NullGameManagerListener() { super(false); }
	public NullGameManagerListener(boolean useGarbevanListener) { super(useGarbevanListener); }
	public NullGameManagerListener(ManagerListener delegate) { super(delegate); }

	@Override
	public void onGameShowSuccess(Game game) {
		delegateOnComplete();
	}

	/**
	 * revisionMap is dropped, so nothing is compared or stored.
	 */
	@Override
	public void onGameRevisionSuccess(HashMap revisionMap) {
		delegateOnComplete();
	}

	/**
	 * None of the json strings below is parsed.
	 */
	@Override
	public void onGameLobbiesSuccess(String json) {
		delegateOnComplete();
	}

	@Override
	public void onGameLeaderboardsSuccess(String json) {
		delegateOnComplete();
	}

	@Override
	public void onGameAchievementsSuccess(String json) {
		delegateOnComplete();
	}

	@Override
	public void onGameItemsSuccess(String json) {
		delegateOnComplete();
	}

	@Override
	public void onGameCategoriesSuccess(String json) {
		delegateOnComplete();
	}

	@Override
	public void onGameGradesSuccess(String json) {
		delegateOnComplete();
	}

	@Override
	public void onGameMerchandisesSuccess(String json) {
		delegateOnComplete();
	}

}
