/*
 * Reads revised_quantity from the newest item_acquirements row (highest id) of a user and item
 * into quantityHolder[0], as a LocalDB delegate.
 */
package com.garbevan.api.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

final class RevisedQuantityQuery implements  LocalDB.DelegateOfUsingDatabase {

    final ItemHistory history;
    private final int userId;
    private final String itemId;
    private final long[] quantityHolder;

    RevisedQuantityQuery(ItemHistory history, int userId, String itemId, long[] quantityHolder) {
        this.history = history;
        this.userId = userId;
        this.itemId = itemId;
        this.quantityHolder = quantityHolder;
    }

    @Override
    public final void delegateOfUsingDatabase(SQLiteDatabase database) {
        Cursor cursor = null;

        try {
            // LIMIT 1 is passed inside the orderBy argument, after "id desc", so at most the
            // newest row comes back.
            cursor = database.query("item_acquirements", new String[]{"revised_quantity"},
                    "user_id = ? and item_id = ?", new String[]{String.valueOf(userId), itemId}, null, null,
                    "id desc LIMIT 1");
            // If no row matches or the query throws, the holder keeps its earlier value.
            if (cursor.moveToNext()) {
                quantityHolder[0] = cursor.getLong(0);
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
