package com.garbevan.ui;

import com.garbevan.GarbevanError;

import java.util.List;

public interface AchievementListener {
	void onDidGetUnlockAchievements(String status, List achievements, int errorCode);

	void onException(Exception e);

	void onFailure(GarbevanError error);
}
