/*
 * Appends to itemIds the distinct item ids, read as ints, of every item_acquirements row a user
 * has. Unlike the query for active items, there is no revised_at filter, so items whose rows have
 * all been revised are included too. Existing list contents are kept.
 */
package com.garbevan.api.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.List;

final class QueryOwnedItemIdsDelegate implements LocalDB.DelegateOfUsingDatabase {
    final ItemHistory history;
    private final List itemIds;
    private final int userId;

    QueryOwnedItemIdsDelegate(ItemHistory history, int userId, List itemIds) {
        this.history = history;
        this.userId = userId;
        this.itemIds = itemIds;
    }

    @Override
    public final void delegateOfUsingDatabase(SQLiteDatabase sql) {
        Cursor cursor = null;
        try {
            // true requests DISTINCT, so each item id is added once per call.
            cursor = sql.query(true, "item_acquirements", new String[]{"item_id"}, "user_id = ?", new String[]{String.valueOf(this.userId)}, null, null, null, null);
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
