/*
 * Forwards the latest-leaderboard scores list to its listener. Failures pass through. An exception
 * reaches the listener as onFailure(null): the exception itself is not passed on, so listeners
 * must accept a null error.
 */
package com.garbevan;

import com.garbevan.api.manager.NullLeaderboardManagerListener;

import java.util.List;

final class LatestLeaderboardsAdapter extends
		NullLeaderboardManagerListener {

	private final Garbevan.FetchLatestLeaderboardsScoreListener listener;
	final GarbevanController controller;

	LatestLeaderboardsAdapter(
			GarbevanController controller,
			Garbevan.FetchLatestLeaderboardsScoreListener listener) {
		super();
		this.controller = controller;
		this.listener = listener;
	}

	public void onLeaderboardLatestsSuccess(List scores) {
		listener.onSuccess(scores);
	}

	public void onFailure(GarbevanError error) {
		listener.onFailure(error);
	}

	public void onException(Exception e) {
		listener.onFailure(null);
	}

}
