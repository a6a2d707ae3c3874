/*
 * Deletes every unlocked-achievement row of one user inside a transaction, as a callback run
 * against the local database.
 */
package com.garbevan.api.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class DeleteUnlockedAchievements implements LocalDB.DelegateOfUsingDatabase {
	final LocalAchievementDB achievementDb;
	private final int userId;

	DeleteUnlockedAchievements(LocalAchievementDB achievementDb, int userId) {
		this.achievementDb = achievementDb;
		this.userId = userId;
	}

	public final void delegateOfUsingDatabase(SQLiteDatabase database) {
		SQLiteStatement statement = null;
			String sql = "delete from unlocked_achievements WHERE user_id = ?";
			// The transaction commits only if execute succeeds; on SQLException
			// setTransactionSuccessful is skipped, so endTransaction rolls back and the error is
			// only logged.
			database.beginTransaction();
			
			try {
				statement = database.compileStatement(sql);
				statement.bindLong(1, (long) this.userId);
			
				statement.execute();
				database.setTransactionSuccessful();
			} catch (SQLException sqlex) {
				PNLog.e(LogFilter.DB, "sql error. slp = " + sql);
				sqlex.printStackTrace();
			} finally{
				// The statement is still null if compileStatement threw, hence the check.
				if (statement != null) {
					statement.close();
				}
				database.endTransaction();
			}
	}
}
