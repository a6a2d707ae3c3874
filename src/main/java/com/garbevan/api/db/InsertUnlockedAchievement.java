/*
 * Records one achievement as unlocked for a user, with both retry counters starting at zero.
 */
package com.garbevan.api.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

final class InsertUnlockedAchievement implements LocalDB.DelegateOfUsingDatabase {
	final LocalAchievementDB achievementDb;
	private final int achievementId;
	private final int userId;

	InsertUnlockedAchievement(LocalAchievementDB achievementDb, int achievementId, int userId) {
		this.achievementDb = achievementDb;
		this.achievementId = achievementId;
		this.userId = userId;
	}

	public final void delegateOfUsingDatabase(SQLiteDatabase database) {
		ContentValues values = new ContentValues();
		values.put("id", Integer.valueOf(achievementId));
		values.put("retry_reason_code", 0);
		values.put("retry_count", 0);
		values.put("user_id", Integer.valueOf(userId));
		// Unlike insertOrThrow, insert reports a failed write, such as a constraint violation, by
		// returning -1, and that result is ignored here, so a failed unlock raises no error.
		database.insert("unlocked_achievements", null, values);
	}
}
