/*
 * Marks one daily high-score row, chosen by the record's id, as uploaded by stamping up_sync_at
 * with the current time and storing the server's revised score, all in a single transaction.
 */
package com.garbevan.api.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

final class DailyScoreSyncMarker implements LocalDB.DelegateOfUsingDatabase {

    private final LeaderboardRecord record;
    private final long revisedScore;
    
    DailyScoreSyncMarker(LocalLeaderboardDB db, long revisedScore, LeaderboardRecord record) {
        this.revisedScore = revisedScore;
        this.record = record;
    }

    @Override
    public void delegateOfUsingDatabase(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Setting up_sync_at takes the row out of the "up_sync_at is null" queries used by
            // FirstUnsyncedRecordLoader and UnsyncedLeaderboardIdCollector.
            SQLiteStatement st = db.compileStatement("UPDATE leaderboard_dailyhighscores SET up_sync_at = current_timestamp, revised_score=? WHERE id = ?");
            try {
                st.bindLong(1, revisedScore);
                st.bindLong(2, record.recordId);
                st.execute();
            } finally {
                st.close();
            }
            // Skipped on an SQLiteException, so endTransaction rolls the update back.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
