/*
 * Forwards scores fetched for one leaderboard to an optional listener. Every callback checks for a
 * null listener, so the request can be made without one, and results are then dropped. Exceptions
 * are reported as onFailure(null).
 */
package com.garbevan;

import com.garbevan.api.manager.NullLeaderboardManagerListener;

import java.util.List;

final class LeaderboardScoresAdapter extends NullLeaderboardManagerListener {

	private final Garbevan.FetchScoresOnLeaderboardListener listener;
	final GarbevanController controller;
	
	LeaderboardScoresAdapter(
			GarbevanController controller,
			Garbevan.FetchScoresOnLeaderboardListener listener) {
		super();
		this.controller = controller;
		this.listener = listener;
	}
	
	public void onLeaderboardScoreSuccess(List scores) {
		if (listener != null)
			listener.onSuccess(scores);
	}

	public void onFailure(GarbevanError error) {
		if (listener != null)
			listener.onFailure(error);
	}

	public void onException(Exception e) {
		if (listener != null)
			listener.onFailure(null);
	}
}
