/*
 * Writes a revised score onto the newest leaderboard_scores row (highest id) for a leaderboard and
 * user and stamps its up_sync_at. The lookup and the update run inside one transaction.
 */
package com.garbevan.api.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

final class RevisedScoreUpdater implements LocalDB.DelegateOfUsingDatabase {
    
    private final int leaderboardId;
    private final int userId;
    private final long revisedScore;
    
    RevisedScoreUpdater(LocalLeaderboardDB db, int leaderboardId, int userId, long revisedScore) {
        this.leaderboardId = leaderboardId;
        this.userId = userId;
        this.revisedScore = revisedScore;
    }

    @Override
    public void delegateOfUsingDatabase(SQLiteDatabase db) {
        Cursor cursor = null;
        db.beginTransaction();
        
        try {
            
            cursor = db.rawQuery("select id from leaderboard_scores where leaderboard_id = ? and user_id = ? order by id desc limit 1",
                new String[]{ String.valueOf(leaderboardId), String.valueOf(userId) });

            // Nothing to update when no score row exists yet
            if (!cursor.moveToNext()) {
                // Returning inside the try still runs the finally block, which ends the
                // transaction without the success mark; nothing was written, so the rollback loses
                // nothing.
                cursor.close();
                return;
            }
            long latestId = cursor.getLong(0);
            cursor.close();
            // With the reference nulled, the finally block skips the cursor entirely.
            cursor = null;
            
            // The id filter alone picks the row, and repeating user_id and leaderboard_id narrows
            // to the same row; for example, latest id 42 updates only row 42.
            SQLiteStatement st = db.compileStatement("UPDATE leaderboard_scores SET revised_score = ? , up_sync_at = current_timestamp WHERE user_id = ? and leaderboard_id = ? and id = ?");
            st.bindLong(1, revisedScore);
            st.bindLong(2, userId);
            st.bindLong(3, leaderboardId);
            st.bindLong(4, latestId);
            st.execute();
            // Not reached on an SQLiteException, so endTransaction then rolls the update back.
            db.setTransactionSuccessful();
            
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            db.endTransaction();
        }
    }
}
