package com.garbevan;

import com.garbevan.api.manager.NullLeaderboardManagerListener;

import java.util.List;

/**
 * Passes every rank from the all-leaderboards query to the listener. Exceptions are wrapped into a
 * GarbevanError.
 */
final class AllLeaderboardsRankAdapter extends NullLeaderboardManagerListener {

	final GarbevanController controller;
	private final Garbevan.FetchRankOnAllLeaderboardListener listener;
	
	AllLeaderboardsRankAdapter(GarbevanController controller, 
			Garbevan.FetchRankOnAllLeaderboardListener listener) {
		super();
		this.controller = controller;
		this.listener = listener;
	}
	
	public void onFailure(GarbevanError error) {
		listener.onFailure(error);
	}

	public void onException(Exception e) {
		listener.onFailure(new GarbevanError(null, e));
	}
	
	public void onLeaderboardRankSuccess(List ranks) {
		listener.onSuccess(ranks);
	}
	
}
