/*
 * Appends the ids of a user's unlocked achievements, in ascending id order, to a list the caller
 * passes in.
 */
package com.garbevan.api.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;

final class UnlockedAchievementIdsQuery implements LocalDB.DelegateOfUsingDatabase {
	final LocalAchievementDB achievementDb;
	private final int userId;
	/**
	 * Caller-owned list; existing entries are kept and new ids are added after them, so reusing a
	 * list collects duplicates.
	 */
	private final ArrayList unlockedIds;

	UnlockedAchievementIdsQuery(LocalAchievementDB achievementDb, int userId, ArrayList unlockedIds) {
		this.achievementDb = achievementDb;
		this.userId = userId;
		this.unlockedIds = unlockedIds;
	}

	public final void delegateOfUsingDatabase(SQLiteDatabase database) {
		Cursor cursor = null;
		try {
			cursor = database.query("unlocked_achievements", new String[]{"id"}, "user_id = ?", new String[]{String.valueOf(this.userId)}, null, null, "id");
			while (cursor.moveToNext()) {
				unlockedIds.add(Integer.valueOf(cursor.getInt(0)));
			}

		} catch (SQLException e) {
			PNLog.e(LogFilter.DB, "SQLException " + e.getMessage());
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
}
