/*
 * Passes leaderboard-manager callbacks on to a LeaderboardHighScoreListener. Exceptions and
 * failures go through unchanged, and a successful score list is delivered as didGetScores.
 * Callbacks not overridden here keep the NullLeaderboardManagerListener behaviour.
 */
package com.garbevan;

import com.garbevan.api.manager.NullLeaderboardManagerListener;
import com.garbevan.ui.LeaderboardHighScoreListener;

import java.util.List;

final class LeaderboardHighScoreAdapter extends NullLeaderboardManagerListener {
	final GarbevanController controller;
	private final LeaderboardHighScoreListener listener;
	
	LeaderboardHighScoreAdapter(GarbevanController controller, LeaderboardHighScoreListener listener) {
		this.controller = controller;
		this.listener = listener;
	}
	
	@Override
	public final void onException(Exception e) {
		listener.onException(e);
	}
	
	@Override
	public final void onFailure(GarbevanError error) {
		listener.onFailure(error);
	}
	
	@Override
	public final void onLeaderboardScoreSuccess(List list) {
		// The list is handed over as received, with no copying or sorting.
		listener.didGetScores(list);
	}
}
