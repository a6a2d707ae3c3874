/*
 * Adapts a PostFloatMoneyScoreListener to the PostScoreListener interface. The posted score
 * arrives as a long and is converted to a floating money value according to the leaderboard format
 * before being passed on. Failures pass through.
 */
package com.garbevan;

import com.garbevan.api.manager.LeaderboardManager;

final class PostFloatMoneyScoreAdapter implements Garbevan.PostScoreListener {

	private final Garbevan.PostFloatMoneyScoreListener listener;
	private final LeaderboardFormat format;
	
	PostFloatMoneyScoreAdapter(
			Garbevan.PostFloatMoneyScoreListener listener,
			LeaderboardFormat leaderboardFormat) {
		this.listener = listener;
		format = leaderboardFormat;
	}
	
	@Override
	public void onSuccess(long score) {
		listener.onSuccess(LeaderboardManager.toFloatMoneyScore(score, format));
	}

	@Override
	public void onFailure(GarbevanError error) {
		listener.onFailure(error);
	}
	
}
