/*
 * Appends to itemIds the distinct item ids, read as ints, of a user's item_acquirements rows whose
 * revised_at is NULL. The list is not cleared first, so earlier contents stay and may repeat ids.
 */
package com.garbevan.api.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.List;

final class QueryActiveItemIdsDelegate implements LocalDB.DelegateOfUsingDatabase {
    final ItemHistory history;
    private final List itemIds;
    private final int userId;

    QueryActiveItemIdsDelegate(ItemHistory history, int userId, List itemIds) {
        this.history = history;
        this.userId = userId;
        this.itemIds = itemIds;
    }

    @Override
    public final void delegateOfUsingDatabase(SQLiteDatabase sql) {
        Cursor cursor = null;
        try {
            // The leading true makes the query DISTINCT, so an item with several open rows is
            // added only once.
            cursor = sql.query(true, "item_acquirements", new String[]{"item_id"}, "user_id = ? and revised_at is NULL", new String[]{String.valueOf(this.userId)}, null, null, null, null);
            while (cursor.moveToNext()) {
                this.itemIds.add(Integer.valueOf(cursor.getInt(0)));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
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
