/*
 * Moves every leaderboard score row from one user id to another with a single UPDATE inside a
 * transaction.
 */
package com.garbevan.api.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

final class ReassignLeaderboardScoresUser implements LocalDB.DelegateOfUsingDatabase {
	final LocalLeaderboardDB leaderboardDb;
	private final int newUserId;
	private final int oldUserId;

	/**
	 * The argument order is new id, then old id; swapping them would move the rows the other way.
	 */
	ReassignLeaderboardScoresUser(LocalLeaderboardDB leaderboardDb, int newUserId, int oldUserId) {
		this.leaderboardDb = leaderboardDb;
		this.newUserId = newUserId;
		this.oldUserId = oldUserId;
	}

		public final void delegateOfUsingDatabase(SQLiteDatabase database) {
			String sql = "UPDATE leaderboard_scores SET user_id = ? WHERE user_id = ?";
			database.beginTransaction();
			
			try {
				SQLiteStatement statement = database.compileStatement(sql);
				statement.bindLong(1, this.newUserId);
				statement.bindLong(2, this.oldUserId);
				statement.execute();
				// Commits only on success; an SQLiteException leaves the transaction to roll back
				// in finally.
				database.setTransactionSuccessful();

			} catch (SQLiteException sqlex) {
				sqlex.printStackTrace();
			} finally{
				database.endTransaction();
			}
		}
	}
