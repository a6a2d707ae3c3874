/*
 * Relays a leaderboard score post to an optional PostScoreListener, passing on only the score from
 * the returned Rank. Exceptions go first to the controller's global listener, then to the caller
 * wrapped in a GarbevanError. Plain failures go only to the caller.
 */
package com.garbevan;

import com.garbevan.api.manager.NullLeaderboardManagerListener;

final class PostScoreAdapter extends NullLeaderboardManagerListener {

	private final Garbevan.PostScoreListener listener;
	final GarbevanController controller;
	
	PostScoreAdapter(
			GarbevanController controller, Garbevan.PostScoreListener listener) {
		super();
		this.controller = controller;
		this.listener = listener;
	}
	
	public void onLeaderboardPostSuccess(Rank rank) {
		if (listener != null)
			listener.onSuccess(rank.getScore());
	}

	public void onFailure(GarbevanError error) {
		if (listener != null)
			listener.onFailure(error);
	}

	public void onException(Exception e) {
		controller.mGarbevanListener.onException(e);
		if (listener != null)
			listener.onFailure(new GarbevanError(null, e));
	}
}
