/*
 * Loads the user's oldest daily high-score row (lowest id) that has no up_sync_at yet into slot 0
 * of an array the caller supplies, which acts as the delegate call's out parameter. When no such
 * row exists, the slot is left as it was.
 */
package com.garbevan.api.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

final class FirstUnsyncedRecordLoader implements LocalDB.DelegateOfUsingDatabase {
    
    private final int userId;
    private final LeaderboardRecord[] records;
    
    FirstUnsyncedRecordLoader(LocalLeaderboardDB db, int userId, LeaderboardRecord[] target) {
        this.userId = userId;
        this.records = target;
    }

    @Override
    public void delegateOfUsingDatabase(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // The limit rides on the orderBy argument, so at most one row comes back; for example,
            // unsynced ids 5 and 9 yield only id 5.
            cursor = db.query("leaderboard_dailyhighscores",
                new String[] { "score", "id", "scored_at", "date_key", "delta", "up_sync_hash", "commit_score", "leaderboard_id" },
                "user_id = ? and up_sync_at is null",
                new String[]{ String.valueOf(userId)},
                null, 
                null, 
                "id asc limit 1");
        
            if (cursor.moveToNext()) {
                records[0] = new LeaderboardRecord();
                records[0].score = cursor.getLong(0);
                records[0].recordId = cursor.getLong(1);
                records[0].scoreAt = cursor.getString(2);
                records[0].dateKey = cursor.getString(3);
                // The delta column is stored as an integer; only 1 maps to true, so 0 or any other
                // value gives false.
                records[0].isDelta = (cursor.getInt(4) == 1) ? true : false;
                records[0].upSyncHash = cursor.getString(5);
                records[0].commitScore = cursor.getLong(6);
                records[0].leaderboardId = cursor.getInt(7);
                // Not read from the row but copied from the query filter, which the row matched.
                records[0].userId = userId;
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
