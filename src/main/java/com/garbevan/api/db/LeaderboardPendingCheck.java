/*
 * Sets pendingFlag[0] to true when the user has at least one leaderboard_scores row for the given
 * leaderboard that is not yet uploaded (up_sync_at null) and has delta 0. The flag is never set
 * back to false, so the caller must start it as false to read a "nothing pending" answer.
 */
package com.garbevan.api.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.garbevan.Leaderboard;

final class LeaderboardPendingCheck implements LocalDB.DelegateOfUsingDatabase {

    private final int userId;
    private final Leaderboard leaderboard;
    private final boolean[] pendingFlag;

    LeaderboardPendingCheck(LocalLeaderboardDB db, int userId, Leaderboard leaderboard, boolean[] pendingFlag) {
        this.userId = userId;
        this.leaderboard = leaderboard;
        this.pendingFlag = pendingFlag;
    }

    @Override
    public void delegateOfUsingDatabase(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(
                "leaderboard_scores",
                new String[] { "id" },
                "user_id = ? and leaderboard_id = ? and up_sync_at is null and delta = 0", 
                new String[]{ String.valueOf(userId), String.valueOf(leaderboard.getLeaderboardId()) }, 
                null, 
                null, 
                null);
            
            // Only the existence of a row matters; one match is enough, and further rows are not
            // read.
            if (cursor.moveToNext()) {
                pendingFlag[0] = true;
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
