/*
 * Reads one not-yet-uploaded delta score for a user and leaderboard, limited by a record id, into
 * slot 0 of an int array the caller supplies. If nothing matches or the query fails, the slot
 * keeps its earlier value.
 */
package com.garbevan.api.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.garbevan.Leaderboard;

final class UnsyncedLeaderboardScoreQuery implements LocalDB.DelegateOfUsingDatabase {
	final LocalLeaderboardDB leaderboardDb;
	private final Leaderboard leaderboard;
	private final int maxRecordId;
	private final int[] scoreHolder;
	private final int userId;

	UnsyncedLeaderboardScoreQuery(LocalLeaderboardDB leaderboardDb, int userId, Leaderboard leaderboard, int maxRecordId, int[] scoreHolder) {
		this.leaderboardDb = leaderboardDb;
		this.userId = userId;
		this.leaderboard = leaderboard;
		this.maxRecordId = maxRecordId;
		this.scoreHolder = scoreHolder;
	}

	public final void delegateOfUsingDatabase(SQLiteDatabase database) {
		Cursor cursor = null;
		
		try {
			cursor = database.query("leaderboard_scores",
			new String[] { "score" },
			"user_id = ? and leaderboard_id = ? and up_sync_at is null and delta = 1 and id <= ?",
			new String[] { String.valueOf(this.userId),
			String.valueOf( this.leaderboard.getLeaderboardId() ), String.valueOf(this.maxRecordId) }, null, null, null);

			// No order is given, so only the first row SQLite returns is read; when several rows
			// match, which one that is remains unspecified.
			if (cursor.moveToNext()) {
				this.scoreHolder[0] = cursor.getInt(0);
			}

		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
}
