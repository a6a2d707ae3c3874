/*
 * Turns the raw long score from a post into a float, using the leaderboard format given at
 * construction, and hands it to the caller's float listener. Failures pass through unchanged.
 */
package com.garbevan;

import com.garbevan.api.manager.LeaderboardManager;

/**
 * Passes the posted score to the listener as a float score.
 */
final class FloatScoreListener implements Garbevan.PostScoreListener {
	private final Garbevan.PostFloatScoreListener listener;
	/**
	 * Kept so that onSuccess can convert the raw long for this particular leaderboard.
	 */
	private final LeaderboardFormat format;

	FloatScoreListener(Garbevan.PostFloatScoreListener listener, LeaderboardFormat format) {
		this.listener = listener;
		this.format = format;
	}

    @Override
    public void onFailure(GarbevanError error) {
        this.listener.onFailure(error);
    }

    @Override
    public void onSuccess(long score) {
        float fScore = LeaderboardManager.toFloatScore(score, format);
        this.listener.onSuccess(fScore);
    }
}
