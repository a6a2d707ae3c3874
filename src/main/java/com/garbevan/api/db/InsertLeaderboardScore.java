/*
 * Adds a leaderboard score row for a user that is marked as already downloaded: down_sync_at is
 * set to now, and revised_score starts equal to score. The insert runs inside a transaction and
 * commits only on success.
 */
package com.garbevan.api.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

final class InsertLeaderboardScore implements LocalDB.DelegateOfUsingDatabase {
	final LocalLeaderboardDB leaderboardDb;
	private final int leaderboardId;
	private final long score;
	private final int userId;

	InsertLeaderboardScore(LocalLeaderboardDB leaderboardDb, int leaderboardId, int userId, long score) {
		this.leaderboardDb = leaderboardDb;
		this.leaderboardId = leaderboardId;
		this.userId = userId;
		this.score = score;
	}

	public final void delegateOfUsingDatabase(SQLiteDatabase database) {
		String sql = "insert into leaderboard_scores (leaderboard_id, user_id, score, revised_score, down_sync_at) values (?, ?, ?, ?, current_timestamp)";
		database.beginTransaction();
		
		try {
			// The inner try closes the statement even when execute throws, while the outer catch
			// keeps the transaction from being marked successful.
			SQLiteStatement statement = database.compileStatement(sql);
			try {
				statement.bindLong(1, this.leaderboardId);
				statement.bindLong(2, this.userId);
				statement.bindLong(3, this.score);
				statement.bindLong(4, this.score);
				statement.execute();
			} finally {
				statement.close();
			}
			// Reached only after a clean execute; an SQLiteException skips this line, so
			// endTransaction rolls back.
			database.setTransactionSuccessful();

		} catch (SQLiteException sqlex) {
			sqlex.printStackTrace();
		} finally{
			database.endTransaction();
		}
	}
}
