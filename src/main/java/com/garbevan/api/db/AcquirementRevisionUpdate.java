/*
 * Sets revised_quantity, and revised_at from SQLite's current_timestamp, on one item_acquirements
 * row. The class is a LocalDB delegate and runs the update inside its own transaction.
 */
package com.garbevan.api.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

final class AcquirementRevisionUpdate implements LocalDB.DelegateOfUsingDatabase {

    final ItemHistory history;
    private final long quantity;
    private final int userId;
    private final String itemId;
    /**
     * Only element 0 is used, as the id of the row to update.
     */
    private final int[] acquirementIds;

    AcquirementRevisionUpdate(ItemHistory history, long quantity, int userId, String itemId, int[] acquirementIds) {
        this.history = history;
        this.quantity = quantity;
        this.userId = userId;
        this.itemId = itemId;
        this.acquirementIds = acquirementIds;
    }

    @Override
    public final void delegateOfUsingDatabase(SQLiteDatabase database) {
        database.beginTransaction();
        SQLiteStatement statement = null;
        try {
            // The row must match the user, the item and the id together. An id that belongs to
            // another user or item updates nothing and raises no error.
            statement = database
                    .compileStatement("UPDATE item_acquirements SET revised_quantity = ?, revised_at = current_timestamp WHERE user_id = ? and item_id = ? and id = ?");
            statement.bindLong(1, quantity);
            statement.bindLong(2, userId);
            statement.bindString(3, itemId);
            statement.bindLong(4, acquirementIds[0]);
            statement.execute();
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (statement != null) {
                statement.close();
            }
            // Commits only if setTransactionSuccessful ran; after an SQLiteException the stack
            // trace is printed and the change is rolled back.
            database.endTransaction();
        }
    }

}
