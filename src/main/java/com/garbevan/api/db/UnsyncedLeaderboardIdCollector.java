/*
 * Collects the distinct leaderboard ids for one user that still have daily high-score rows without
 * up_sync_at, and appends them to a list the caller passes in.
 */
package com.garbevan.api.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

final class UnsyncedLeaderboardIdCollector implements LocalDB.DelegateOfUsingDatabase {

    final private int userId;
    final private ArrayList leaderboardIds;
    
    UnsyncedLeaderboardIdCollector(LocalLeaderboardDB aDb, int userId, ArrayList leaderboardIds) {
        this.userId = userId;
        this.leaderboardIds = leaderboardIds;
    }

    @Override
    public void delegateOfUsingDatabase(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // The distinct keyword sits inside the column name, so SQLite returns each id once;
            // for example, three pending rows for leaderboard 7 add 7 a single time.
            cursor = db.query(
                    "leaderboard_dailyhighscores", 
                    new String[] { "distinct leaderboard_id" }, 
                    "up_sync_at is null and user_id = ?", 
                    new String[] { String.valueOf(userId) }, 
                    null, null, null);
            
            while (cursor.moveToNext()) {
                // The list is appended to, not cleared, so ids already in it stay and can appear
                // twice; values go in boxed as Integer.
                leaderboardIds.add(cursor.getInt(0));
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
