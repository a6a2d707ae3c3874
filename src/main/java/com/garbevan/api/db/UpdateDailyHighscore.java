/*
 * Overwrites an existing daily-highscore row, matched by user, leaderboard, date key and row id,
 * with a new score and commit score, and marks it as not yet uploaded. The update runs in a
 * transaction and commits only if execute succeeds.
 */
package com.garbevan.api.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

final class UpdateDailyHighscore implements LocalDB.DelegateOfUsingDatabase {
	final LocalLeaderboardDB leaderboardDb;
	private final long commitScore;
	private final String dateKey;
	private final boolean isDelta;
	private final int leaderboardId;
	private final long recordId;
	private final long score;
	private final int userId;

	UpdateDailyHighscore(LocalLeaderboardDB leaderboardDb, long score, long commitScore, boolean isDelta, int userId, int leaderboardId, String dateKey, long recordId) {
		this.leaderboardDb = leaderboardDb;
		this.score = score;
		this.commitScore = commitScore;
		this.isDelta = isDelta;
		this.userId = userId;
		this.leaderboardId = leaderboardId;
		this.dateKey = dateKey;
		this.recordId = recordId;
	}

	public final void delegateOfUsingDatabase(SQLiteDatabase database) {
		// Clearing up_sync_at makes DailyHighscoreRecordQuery report isUpSynced false for this row
		// afterwards; scored_at takes SQLite's current_timestamp, which is UTC.
		String sql = "UPDATE leaderboard_dailyhighscores SET score = ? , commit_score = ? , up_sync_at = null, scored_at = current_timestamp, delta = ?, up_sync_hash = ? WHERE user_id = ? and leaderboard_id = ? and date_key = ? and id = ?";
		SQLiteStatement statement = null;
		database.beginTransaction();
		
		try {
			statement = database.compileStatement(sql);
			statement.bindLong(1, this.score);
			statement.bindLong(2, this.commitScore);
			statement.bindLong(3, this.isDelta ? 1 : 0);
			// A fresh hash is drawn on every update, so the row's up_sync_hash changes each time
			// it is rewritten.
			statement.bindString(4, this.leaderboardDb.newHashKey());
			statement.bindLong(5, this.userId);
			statement.bindLong(6, this.leaderboardId);
			statement.bindString(7, this.dateKey);
			// All four keys must match; if recordId does not belong to this user, leaderboard and
			// date, no row changes and no error is raised.
			statement.bindLong(8, this.recordId);
			statement.execute();
			database.setTransactionSuccessful();

		} catch (SQLiteException sqlex) {
			sqlex.printStackTrace();
		} finally{
			if (statement != null) {
				statement.close();
			}
			database.endTransaction();
		}
	}
}
