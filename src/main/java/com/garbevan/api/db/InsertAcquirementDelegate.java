/*
 * Records one acquisition of an item by a user as a new item_acquirements row, inside a
 * transaction. The same quantity fills both quantity and revised_quantity. created_at and
 * revised_at both take the database's current timestamp.
 */
package com.garbevan.api.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

final class InsertAcquirementDelegate implements LocalDB.DelegateOfUsingDatabase {
    final ItemHistory history;
    private final String itemId;
    private final long quantity;
    private final int userId;

    InsertAcquirementDelegate(ItemHistory history, int userId, String itemId, long quantity) {
        this.history = history;
        this.userId = userId;
        this.itemId = itemId;
        this.quantity = quantity;
    }

    @Override
    public final void delegateOfUsingDatabase(SQLiteDatabase sql) {
        sql.beginTransaction();
        try {
            SQLiteStatement stmt = sql.compileStatement("insert into item_acquirements (created_at, user_id, item_id, quantity, revised_quantity, revised_at) values (current_timestamp, ?, ?, ?, ?, current_timestamp)");
            try {
                stmt.bindLong(1, this.userId);
                stmt.bindString(2, this.itemId);
                stmt.bindLong(3, this.quantity);
                stmt.bindLong(4, this.quantity);
                stmt.execute();
            } finally {
                // The statement is closed before the transaction is marked successful, whether or
                // not execute threw.
                stmt.close();
            }
            sql.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            sql.endTransaction();
        }
    }
}
