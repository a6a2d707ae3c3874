/*
 * Inserts a new daily-highscore row for a user and leaderboard and returns the new row id through
 * slot 0 of an array the caller owns. The row gets the current device time as scored_at and a
 * fresh sync hash from the leaderboard store.
 */
package com.garbevan.api.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.text.SimpleDateFormat;
import java.util.Date;

final class InsertDailyHighscore implements LocalDB.DelegateOfUsingDatabase {
	final LocalLeaderboardDB leaderboardDb;
	private final long commitScore;
	private final String dateKey;
	private final boolean isDelta;
	private final int leaderboardId;
	private final long score;
	/**
	 * Out-parameter; insertOrThrow's row id lands in index 0, and on a caught SQLiteException the
	 * slot keeps its earlier value.
	 */
	private final long[] rowIdHolder;
	private final int userId;

	InsertDailyHighscore(LocalLeaderboardDB leaderboardDb, int leaderboardId, int userId, long score, String dateKey, boolean isDelta, long commitScore, long[] rowIdHolder) {
		this.leaderboardDb = leaderboardDb;
		this.leaderboardId = leaderboardId;
		this.userId = userId;
		this.score = score;
		this.dateKey = dateKey;
		this.isDelta = isDelta;
		this.commitScore = commitScore;
		this.rowIdHolder = rowIdHolder;
	}

	public final void delegateOfUsingDatabase(SQLiteDatabase database) {
		// Formats in the device's default time zone, whereas SQLite's current_timestamp, used by
		// the other inserts, is UTC.
		SimpleDateFormat scoredAtDateFormat = new SimpleDateFormat(
		"yyyy-MM-dd HH:mm:ss");
		try {
			ContentValues values = new ContentValues();
			values.put("leaderboard_id", this.leaderboardId);
			values.put("user_id", this.userId);
			values.put("score", this.score);
			values.put("scored_at", scoredAtDateFormat.format(new Date()));
			values.put("date_key", this.dateKey);
			values.put("delta", this.isDelta ? 1 : 0);
			// A new hash is drawn for each insert, so every stored row carries its own
			// up_sync_hash.
			values.put("up_sync_hash", this.leaderboardDb.newHashKey());
			values.put("commit_score", this.commitScore);
			// A single insert with no explicit transaction; SQLite applies it atomically on its
			// own.
			this.rowIdHolder[0] = database.insertOrThrow("leaderboard_dailyhighscores", null, values);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}
}
