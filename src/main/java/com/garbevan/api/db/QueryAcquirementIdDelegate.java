/*
 * Finds the newest item_acquirements row for a user and item whose revised_at is NULL, and writes
 * its id into resultId[0]. If there is no such row, or a SQLiteException occurs (it is only
 * printed), resultId[0] keeps whatever the caller put there.
 */
package com.garbevan.api.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

final class QueryAcquirementIdDelegate implements LocalDB.DelegateOfUsingDatabase {
    final ItemHistory history;
    private final String itemId;
    private final int[] resultId;
    private final int userId;

    QueryAcquirementIdDelegate(ItemHistory history, int userId, String itemId, int[] resultId) {
        this.history = history;
        this.userId = userId;
        this.itemId = itemId;
        this.resultId = resultId;
    }

    @Override
    public final void delegateOfUsingDatabase(SQLiteDatabase sql) {
        Cursor cursor = null;
        try {
            // Ordering by id descending with LIMIT 1 picks the highest id: with matching ids 4 and
            // 9, 9 is returned.
            cursor = sql.query("item_acquirements", new String[]{"id"}, "user_id = ? and item_id = ? and revised_at is NULL", new String[]{String.valueOf(this.userId), this.itemId}, null, null, "id desc LIMIT 1");
            if (cursor.moveToNext()) {
                this.resultId[0] = cursor.getInt(0);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            // The isClosed checks stop the finally block from closing a cursor that the catch has
            // already closed.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
