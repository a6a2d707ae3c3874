/*
 * Totals the quantity of a user's item_acquirements rows for one item whose revised_at is NULL,
 * and adds the sum to total[0]. The caller's starting value is kept, so total[0] must start at
 * zero to hold just the sum. With no matching rows it is unchanged.
 */
package com.garbevan.api.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class QueryItemQuantityDelegate implements LocalDB.DelegateOfUsingDatabase {
    final ItemHistory history;
    private final String itemId;
    private final long[] total;
    private final int userId;

    QueryItemQuantityDelegate(ItemHistory history, int userId, String itemId, long[] total) {
        this.history = history;
        this.userId = userId;
        this.itemId = itemId;
        this.total = total;
    }

    @Override
    public final void delegateOfUsingDatabase(SQLiteDatabase sql) {
        Cursor cursor = null;
        try {
            cursor = sql.query("item_acquirements", new String[]{"quantity"}, "user_id = ? and item_id = ? and revised_at is NULL", new String[]{String.valueOf(this.userId), this.itemId}, null, null, null);
            while (cursor.moveToNext()) {
                // Logs each row as userId:itemId together with its quantity.
                PNLog.d(LogFilter.ITEM, new StringBuilder(String.valueOf(this.userId)).append(":").append(this.itemId).append(". Quantity:").append(cursor.getLong(0)).toString());
                // Rows with quantities 3 and 5, added to a total that starts at 0, leave 8.
                this.total[0] += cursor.getLong(0);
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
