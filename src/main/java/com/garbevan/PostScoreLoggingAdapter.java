/*
 * Relays a leaderboard score post to an optional listener and logs each outcome under the
 * dashboard log filter: the rank at debug level, failures as warnings, exceptions as errors.
 * Unlike other relays, it does not notify the controller's global listener.
 */
package com.garbevan;

import com.garbevan.api.manager.NullLeaderboardManagerListener;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class PostScoreLoggingAdapter extends
		NullLeaderboardManagerListener {

	final GarbevanController controller;
	private final Garbevan.PostScoreListener listener;
	
	PostScoreLoggingAdapter(
			GarbevanController controller, Garbevan.PostScoreListener listener) {
		super();
		this.controller = controller;
		this.listener = listener;
	}
	
	public void onLeaderboardPostSuccess(Rank rank) {
		PNLog.d(LogFilter.DASHBOARD, rank.toString() + "");
		if (listener != null)
			listener.onSuccess(rank.getScore());
	}

	public void onFailure(GarbevanError error) {
		PNLog.w(LogFilter.DASHBOARD, "postScoreDcirectory has been failed..."
				+ ((error == null) ? "" : error.message));
		if (listener != null)
			listener.onFailure(error);
	}

	public void onException(Exception e) {
		PNLog.e(LogFilter.DASHBOARD, (e == null) ? "onException."
				: e.getMessage());
		String message = (e == null) ? null : e.getMessage();
		if (listener != null)
			listener.onFailure(new GarbevanError(null, -1, message, message, message));
	}
}
