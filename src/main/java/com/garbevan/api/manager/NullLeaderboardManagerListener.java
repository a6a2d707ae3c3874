/*
 * Passed to LeaderboardManager requests whose ranks or scores are not needed; each callback drops
 * its Rank data and calls delegateOnComplete.
 */
package com.garbevan.api.manager;

import com.garbevan.Rank;

import java.util.List;

/**
 * Ignores every leaderboard success result and only tells the delegate, if any, that it is
 * complete.
 */
public class NullLeaderboardManagerListener extends NullManagerListener implements LeaderboardManagerListener {

	public NullLeaderboardManagerListener() { super(false); }
	public NullLeaderboardManagerListener(boolean useGarbevanListener) { super(useGarbevanListener); }
	public NullLeaderboardManagerListener(ManagerListener delegate) { super(delegate); }

	@Override
	public void onLeaderboardScoreSuccess(List ranks) {
		delegateOnComplete();
	}

	/**
	 * Gets the Rank parsed from the post reply's "rank" object; it is discarded.
	 */
	@Override
	public void onLeaderboardPostSuccess(Rank rank) {
		delegateOnComplete();
	}

	@Override
	public void onLeaderboardRankSuccess(List ranks) {
		delegateOnComplete();
	}

	/**
	 * Reached for /leaderboard/latests; the list is ignored.
	 */
	@Override
	public void onLeaderboardLatestsSuccess(List ranks) {
		delegateOnComplete();
	}

}
