/*
 * Checks whether unlocked_achievements holds a row for an achievement id and user, and writes true
 * or false to unlockedHolder[0], as a LocalDB delegate.
 */
package com.garbevan.api.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class UnlockedAchievementQuery implements LocalDB.DelegateOfUsingDatabase {

    final LocalAchievementDB achievementDB;
    private final int achievementId;
    private final int userId;
    private final boolean[] unlockedHolder;

    UnlockedAchievementQuery(LocalAchievementDB achievementDB, int achievementId, int userId, boolean[] unlockedHolder) {
        this.achievementDB = achievementDB;
        this.achievementId = achievementId;
        this.userId = userId;
        this.unlockedHolder = unlockedHolder;
    }

    @Override
    public final void delegateOfUsingDatabase(SQLiteDatabase database) {
        Cursor cursor = null;
        // The table's id column is matched against the achievement id, so rows here are keyed by
        // achievement together with user.
        try {
            // unlocked_achievementsテーブルの情報を取得する。
            cursor = database
                    .query("unlocked_achievements", new String[]{"id"}, "id = ? and user_id = ?", new String[]{
                            String.valueOf(achievementId), String.valueOf(userId)}, null, null, null);

            // Any matching row means unlocked. When there is no row, the id is logged at info
            // level before false is stored.
            if (cursor.moveToFirst()) {
                unlockedHolder[0] = true;
            } else {
                PNLog.i(LogFilter.DB, "LocalDB not Unlocke, Server Unlocked Id:" + achievementId);
                unlockedHolder[0] = false;
            }

        } catch (SQLException e) {
            // android.database.SQLException also covers SQLiteException. On this, or on an
            // IllegalStateException, the holder is not written, so the caller's value stands.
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
