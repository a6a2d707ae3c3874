/*
 * Deletes every daily high-score row of one leaderboard inside a single transaction, run through
 * the LocalDB delegate callback while the database is open.
 */
package com.garbevan.api.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

final class DailyScoreDeleter implements LocalDB.DelegateOfUsingDatabase {

    final private int leaderboardId;
    
    DailyScoreDeleter(LocalLeaderboardDB db, int leaderboardId) {
        this.leaderboardId = leaderboardId;
    }

    @Override
    public void delegateOfUsingDatabase(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            SQLiteStatement st = db.compileStatement("DELETE FROM leaderboard_dailyhighscores WHERE leaderboard_id = ?");
            try {
                st.bindLong(1, leaderboardId);
                st.execute();
            } finally {
                // Closes the statement even when execute throws, before the outer catch handles
                // the error.
                st.close();
            }
            // Only reached when the delete succeeds; on an SQLiteException the transaction ends
            // without this mark and is rolled back.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
