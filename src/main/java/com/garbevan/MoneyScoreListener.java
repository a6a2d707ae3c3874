/*
 * Passes a score-post result to a money-score listener. The long score goes through as it is, with
 * no format conversion, and failures go through unchanged.
 */
package com.garbevan;

/**
 * Passes the posted money score to the listener.
 */
final class MoneyScoreListener implements Garbevan.PostScoreListener {
	private final Garbevan.PostMoneyScoreListener listener;

    MoneyScoreListener(Garbevan.PostMoneyScoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(GarbevanError error) {
        this.listener.onFailure(error);
    }

    @Override
    public void onSuccess(long score) {
        this.listener.onSuccess(score);
    }
}
