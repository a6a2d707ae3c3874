/*
 * Converts the raw long score from a post into a time score, using the leaderboard format given at
 * construction, before passing it on. Failures pass through unchanged.
 */
package com.garbevan;

import com.garbevan.api.manager.LeaderboardManager;

/**
 * Passes the posted score to the listener as a time score.
 */
final class TimeScoreListener implements Garbevan.PostScoreListener {
    private final Garbevan.PostTimeScoreListener listener;
    /**
     * Kept so that onSuccess can convert the raw long for this particular leaderboard.
     */
    private final LeaderboardFormat format;

    TimeScoreListener(Garbevan.PostTimeScoreListener listener, LeaderboardFormat format) {
        this.listener = listener;
        this.format = format;
    }

    @Override
    public void onFailure(GarbevanError error) {
        this.listener.onFailure(error);
    }

    @Override
    public void onSuccess(long score) {
        this.listener.onSuccess(LeaderboardManager.toTimeScore(score, format));
    }
}
