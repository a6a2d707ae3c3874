/*
 * Adapts achievement-manager callbacks to an AchievementListener. Failures and exceptions pass
 * through unchanged. Unlock results are delivered together with the game id and request code
 * captured at construction, so each result reaches the listener tagged with the request it
 * answers.
 */
package com.garbevan;

import com.garbevan.api.manager.NullAchievementManagerListener;
import com.garbevan.ui.AchievementListener;

import java.util.List;

final class AchievementUnlockAdapter extends NullAchievementManagerListener {
	
	final GarbevanController controller;
	private final AchievementListener listener;
	private final String gameId;
	private final int requestCode;
	
	AchievementUnlockAdapter(GarbevanController controller,
			AchievementListener listener, String gameId, int requestCode) {
		super();
		this.controller = controller;
		this.listener = listener;
		this.gameId = gameId;
		this.requestCode = requestCode;
	}
	
	@Override
	public void onFailure(GarbevanError error) {
		listener.onFailure(error);
	}

	@Override
	public void onException(Exception e) {
		listener.onException(e);
	}

	@Override
	public void onAchievementUnlocksSuccess(List results) {
		listener.onDidGetUnlockAchievements(gameId, results, requestCode);
	}
}
