/*
 * Copies the newest leaderboard_scores row (highest id) for one user and leaderboard into a record
 * the caller passes in. Its revised_score becomes score, along with the row id, leaderboard id and
 * user id. If no row matches, the record keeps whatever values it had.
 */
package com.garbevan.api.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.garbevan.Leaderboard;

final class LatestScoreLoader implements LocalDB.DelegateOfUsingDatabase {

    private final LeaderboardRecord record;
    private final int userId;
    private final Leaderboard leaderboard;
    
    LatestScoreLoader(LocalLeaderboardDB db, int userId, Leaderboard leaderboard, LeaderboardRecord dailyRecord) {
        this.userId = userId;
        this.leaderboard = leaderboard;
        this.record = dailyRecord;
    }

    @Override
    public void delegateOfUsingDatabase(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Columns are read by position, with index 0 as revised_score and index 1 as id, so
            // reordering this array must go together with the getters below.
            cursor = db.query(
                    "leaderboard_scores",
                    new String[]{ "revised_score", "id"},
                    "user_id = ? and leaderboard_id = ?",
                    new String[]{ String.valueOf(userId), String.valueOf(leaderboard.getLeaderboardId()) },
                    null,
                    null,
                    "id desc limit 1");

            if (cursor.moveToFirst()) {
                record.score = cursor.getLong(0);
                record.recordId = cursor.getLong(1);
                // Taken from the Leaderboard argument rather than the row, which the filter
                // already matched on that id.
                record.leaderboardId = leaderboard.getLeaderboardId();
                record.userId = userId;
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
    }
}
