package com.garbevan.api.manager;

import com.garbevan.Rank;

import java.util.List;

/**
 * Callbacks for LeaderboardManager requests. Every List holds Rank objects.
 */
public interface LeaderboardManagerListener extends ManagerListener {

	public void onLeaderboardScoreSuccess(List ranks);

	public void onLeaderboardPostSuccess(Rank rank);

	public void onLeaderboardRankSuccess(List ranks);

	public void onLeaderboardLatestsSuccess(List ranks);

}
