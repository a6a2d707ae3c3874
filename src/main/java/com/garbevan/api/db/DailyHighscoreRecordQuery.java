/*
 * Loads the newest daily-highscore row for one user, leaderboard and date key into slot 0 of an
 * array the caller supplies, which acts as the out-parameter of a database callback. If no row
 * matches or the query fails, slot 0 keeps whatever it held before, so callers must check it
 * before use.
 */
package com.garbevan.api.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

final class DailyHighscoreRecordQuery implements LocalDB.DelegateOfUsingDatabase {
	final LocalLeaderboardDB leaderboardDb;
	private final String dateKey;
	/**
	 * Out-parameter; only index 0 is written, so the array needs a length of at least 1.
	 */
	private final LeaderboardRecord[] records;
	private final int userId;
	private final int leaderboardId;

	DailyHighscoreRecordQuery(LocalLeaderboardDB leaderboardDb, int userId, int leaderboardId, String dateKey, LeaderboardRecord[] records) {
		this.leaderboardDb = leaderboardDb;
		this.userId = userId;
		this.leaderboardId = leaderboardId;
		this.dateKey = dateKey;
		this.records = records;
	}

	@Override
	public final void delegateOfUsingDatabase(SQLiteDatabase database) {
		Cursor cursor = null;
			try {
				// The order by and limit are folded into the selection string, so when several
				// rows exist for the same day, the one with the highest id is returned.
				cursor = database.query(
					"leaderboard_dailyhighscores",
					new String[] { "score", "delta", "up_sync_hash", "up_sync_at", "commit_score", "id" },
					"user_id = ? and leaderboard_id = ? and date_key = ? order by id desc limit 1",
					new String[] { String.valueOf(this.userId), String.valueOf(this.leaderboardId), this.dateKey },
					null, null, null);

				if (cursor.moveToFirst()) {
					records[0] = new LeaderboardRecord();
					records[0].score = cursor.getLong(0);
					// Delta is stored as an integer, and only the value 1 counts as true.
					records[0].isDelta = cursor.getInt(1) == 1 ? true : false;
					records[0].leaderboardId = this.leaderboardId;
					records[0].userId = this.userId;
					records[0].upSyncHash = cursor.getString(2);
					// A null up_sync_at means the row has not been uploaded yet.
					records[0].isUpSynced = cursor.isNull(3) ? false : true;
					records[0].commitScore = cursor.getLong(4);
					records[0].recordId = cursor.getLong(5);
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
