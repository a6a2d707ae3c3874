/*
 * Reads the revised_score of the most recent downloaded score row for a user and leaderboard into
 * slot 0 of an array the caller supplies.
 */
package com.garbevan.api.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

final class LatestRevisedScoreQuery implements LocalDB.DelegateOfUsingDatabase {
	final LocalLeaderboardDB leaderboardDb;
	private final int leaderboardId;
	/**
	 * Left unchanged when no row has a non-null down_sync_at, so the caller's initial value serves
	 * as the default.
	 */
	private final long[] scoreHolder;
	private final int userId;

	LatestRevisedScoreQuery(LocalLeaderboardDB leaderboardDb, int userId, int leaderboardId, long[] scoreHolder) {
		this.leaderboardDb = leaderboardDb;
		this.userId = userId;
		this.leaderboardId = leaderboardId;
		this.scoreHolder = scoreHolder;
	}

	public final void delegateOfUsingDatabase(SQLiteDatabase database) {
		Cursor cursor = null;
		try {
			// "limit 1" is appended to the orderBy argument; when two rows share a scored_at, the
			// one with the higher id wins.
			cursor = database.query("leaderboard_scores",
			new String[] { "revised_score" },
			"user_id = ? and leaderboard_id = ? and down_sync_at is not null",
			new String[] { String.valueOf(this.userId), String.valueOf(this.leaderboardId) },
			null, null, "scored_at desc, id desc limit 1");

			if (cursor.moveToFirst()) {
				this.scoreHolder[0] = cursor.getLong(0);
			}
		} catch (SQLiteException e) {
			// Query errors are printed and swallowed, leaving scoreHolder[0] as it was.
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
