/*
 * Receives the ranks of a score list and the user's own rank, or an exception or failure.
 */
package com.garbevan.ui;

import com.garbevan.GarbevanError;
import com.garbevan.Rank;

import java.util.List;

public interface LeaderboardHighScoreListener {
	void didGetScores(List ranks);

	void didGetUserRank(Rank rank);

	void onException(Exception e);

	void onFailure(GarbevanError error);
}
