/*
 * Delivers a single leaderboard rank to its listener. Failures pass through, and exceptions arrive
 * as onFailure(null), so listeners need to handle a null error.
 */
package com.garbevan;

import com.garbevan.api.manager.NullLeaderboardManagerListener;

import java.util.List;

final class LeaderboardRankAdapter extends NullLeaderboardManagerListener {

	private final Garbevan.FetchRankOnLeaderboardListener listener;
	final GarbevanController controller;
	
	LeaderboardRankAdapter(
			GarbevanController controller,
			Garbevan.FetchRankOnLeaderboardListener listener) {
		super();
		this.controller = controller;
		this.listener = listener;
	}
	
	@SuppressWarnings("rawtypes")
	public void onLeaderboardRankSuccess(List ranks) {
		// Only the first element of the rank list is forwarded; the list is expected to hold at
		// least one Rank.
		listener.onSuccess((Rank) ranks.get(0));
	}

	public void onFailure(GarbevanError error) {
		listener.onFailure(error);
	}

	public void onException(Exception e) {
		listener.onFailure(null);
	}
}
