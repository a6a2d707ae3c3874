/*
 * Finds the highest item_acquirements id for a user and item and writes it to idHolder[0], as a
 * LocalDB delegate.
 */
package com.garbevan.api.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

final class LatestAcquirementIdQuery implements LocalDB.DelegateOfUsingDatabase {

    final ItemHistory history;
    private final int userId;
    private final String itemId;
    private final int[] idHolder;

    LatestAcquirementIdQuery(ItemHistory history, int userId, String itemId, int[] idHolder) {
        this.history = history;
        this.userId = userId;
        this.itemId = itemId;
        this.idHolder = idHolder;
    }

    @Override
    public final void delegateOfUsingDatabase(SQLiteDatabase database) {
        Cursor cursor = null;

        try {
            // The LIMIT is passed inside the orderBy argument, which query places after ORDER BY,
            // so only the row with the largest id comes back.
            cursor = database.query("item_acquirements", new String[]{"id"},
                    "user_id = ? and item_id = ?", new String[]{String.valueOf(userId), itemId}, null, null,
                    "id desc LIMIT 1");
            // With no matching row, or on an SQLiteException, the holder keeps whatever the caller
            // put there.
            if (cursor.moveToNext()) {
                idHolder[0] = cursor.getInt(0);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

}
