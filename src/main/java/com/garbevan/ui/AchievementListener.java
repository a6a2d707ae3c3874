/*
 * Receives a game's unlocked achievements with the request code, or an exception or failure.
 */
package com.garbevan.ui;

import com.garbevan.GarbevanError;

import java.util.List;

public interface AchievementListener {
	void onDidGetUnlockAchievements(String gameId, List achievements, int requestCode);

	void onException(Exception e);

	void onFailure(GarbevanError error);
}
