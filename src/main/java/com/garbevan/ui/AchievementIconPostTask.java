package com.garbevan.ui;

/**
 * Run once when a dashboard dismisses itself (BaseDashboardActivity.dismissDashboard).
 * Achievement notifications and their icons wait in NotificationManager's queue, which the game
 * activity sets up and flushes again on resume, so nothing is left here to post.
 * getInstance() gives a fresh task for each dismissal.
 */
final class AchievementIconPostTask {

	static AchievementIconPostTask getInstance() {
		return new AchievementIconPostTask();
	}

	void execute() {
	}
}
