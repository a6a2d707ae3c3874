/*
 * Inserts one row into item_acquirements for a user and item, with the quantity, a revised
 * quantity and a created_at that SQLite sets from current_timestamp. The class is a LocalDB
 * delegate and runs the insert inside its own transaction.
 */
package com.garbevan.api.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

final class AcquirementInsert implements LocalDB.DelegateOfUsingDatabase {

    final ItemHistory history;
    private final int userId;
    private final String itemId;
    private final long quantity;
    /**
     * Only element 0 is read, and only when the delegate runs, so the value stored is whatever the
     * holder contains at that moment.
     */
    private final long[] revisedQuantityHolder;

    AcquirementInsert(ItemHistory history, int userId, String itemId, long quantity, long[] revisedQuantityHolder) {
        this.history = history;
        this.userId = userId;
        this.itemId = itemId;
        this.quantity = quantity;
        this.revisedQuantityHolder = revisedQuantityHolder;
    }

    @Override
    public final void delegateOfUsingDatabase(SQLiteDatabase database) {

        // created_atにはcurrent_timestampが入る
        String sql = "insert into item_acquirements (created_at, user_id, item_id, quantity, revised_quantity) values (current_timestamp, ?, ?, ?, ?)";
        database.beginTransaction();
        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement(sql);
            statement.bindLong(1, userId);
            statement.bindString(2, itemId);
            statement.bindLong(3, quantity);
            statement.bindLong(4, revisedQuantityHolder[0]);
            statement.execute();
            database.setTransactionSuccessful();

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (statement != null) {
                statement.close();
            }
            // Runs on every path. The transaction commits only when setTransactionSuccessful was
            // reached, so an insert that threw an SQLiteException is rolled back.
            database.endTransaction();
        }
    }

}
