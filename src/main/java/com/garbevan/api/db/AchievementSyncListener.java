/*
 * Takes the server's list of unlocked achievements, writes each unlock into the local achievement
 * store for one user and then reports the outcome to a sync listener. Success runs through
 * onDidGetUnlockAchievements. The exception and failure paths only log and forward the error, and
 * they write nothing locally.
 */
package com.garbevan.api.db;

import com.garbevan.Achievement;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.AchievementListener;

import java.util.ArrayList;
import java.util.List;

final class AchievementSyncListener implements AchievementListener {
	final LocalAchievementDB achievementDb;
	private final LocalAchievementDB.syncServerListener syncListener;
	/**
	 * The user whose local unlock rows are written; it is fixed at construction, so every callback
	 * acts on the same user.
	 */
	private final int userId;

	AchievementSyncListener(LocalAchievementDB achievementDb, LocalAchievementDB.syncServerListener syncListener, int userId) {
		this.achievementDb = achievementDb;
		this.syncListener = syncListener;
		this.userId = userId;
	}

	/**
	 * Each id the server reports is stored locally before the full list goes to
	 * sendUnsentAchievements and mergePreviousAchievements. onSuccess fires only after the
	 * achievement point refresh. gameId and requestCode are not read.
	 */
	public final void onDidGetUnlockAchievements(String gameId, List achievements, int requestCode) {
		ArrayList<Integer> unlockedIds = new ArrayList<Integer>();
		// The raw List is cast element by element, so an element that is not an Achievement throws
		// ClassCastException here, before any sync call or callback runs.
		for (Achievement achievement : (List<Achievement>) achievements) {
			PNLog.d(LogFilter.DB, "Unlocked Achievements id : " + achievement.getAchievementId());
			unlockedIds.add(Integer.valueOf(achievement.getAchievementId()));
			LocalAchievementDB.getInstance().unlockAchievement(achievement.getAchievementId(), userId);
		}
		achievementDb.sendUnsentAchievements(unlockedIds);
		achievementDb.mergePreviousAchievements(unlockedIds);
		GarbevanController.getInstance().setLatestAchievementPointToUser();
		syncListener.onSuccess();
	}

	/**
	 * Passes the exception on unchanged after printing its trace, leaving any retry to the
	 * caller's listener.
	 */
	public final void onException(Exception e) {
		PNLog.e(LogFilter.DB, "call onExceptoion. ");
		e.printStackTrace();
		syncListener.onException(e);
	}

	public final void onFailure(GarbevanError error) {
		PNLog.e(LogFilter.DB, "call onFailure : " + error.message);
		syncListener.onFailure(error);
	}
}
