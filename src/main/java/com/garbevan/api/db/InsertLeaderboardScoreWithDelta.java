/*
 * Inserts a score made on the device, stamping scored_at with the current UTC time and leaving
 * down_sync_at and up_sync_at unset, inside a transaction. The delta flag and the commit score are
 * stored alongside the raw score.
 */
package com.garbevan.api.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

final class InsertLeaderboardScoreWithDelta implements LocalDB.DelegateOfUsingDatabase {
	final LocalLeaderboardDB leaderboardDb;
	/**
	 * Fills both commit_score and revised_score.
	 */
	private final long commitScore;
	private final int leaderboardId;
	private final boolean isDelta;
	private final long score;
	private final int userId;

	InsertLeaderboardScoreWithDelta(LocalLeaderboardDB leaderboardDb, int leaderboardId, int userId, long score, long commitScore, boolean isDelta) {
		this.leaderboardDb = leaderboardDb;
		this.leaderboardId = leaderboardId;
		this.userId = userId;
		this.score = score;
		this.commitScore = commitScore;
		this.isDelta = isDelta;
	}

	public final void delegateOfUsingDatabase(SQLiteDatabase database) {
		String sql = "insert into leaderboard_scores (scored_at, leaderboard_id, user_id, score, commit_score, revised_score, delta) values (current_timestamp, ?, ?, ?, ?, ?, ?)";
		SQLiteStatement statement = null;
		database.beginTransaction();
		
		try {
			statement = database.compileStatement(sql);
			statement.bindLong(1, this.leaderboardId);
			statement.bindLong(2, this.userId);
			statement.bindLong(3, this.score);
			statement.bindLong(4, this.commitScore);
			// Parameter 5 is revised_score and takes commitScore rather than score; for example,
			// score 120 with commitScore 300 stores revised_score 300.
			statement.bindLong(5, this.commitScore);
			// Stored as 1 or 0. A row inserted with 1 has a null up_sync_at, so it matches the
			// query in UnsyncedLeaderboardScoreQuery.
			statement.bindLong(6, this.isDelta ? 1 : 0);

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
