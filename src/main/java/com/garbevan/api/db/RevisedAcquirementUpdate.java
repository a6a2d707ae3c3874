/*
 * Marks every item_acquirements row of a user and item that is not yet revised, up to a given id,
 * with a revised quantity and a revised_at of current_timestamp. The class is a LocalDB delegate
 * and runs the update in one transaction.
 */
package com.garbevan.api.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

final class RevisedAcquirementUpdate implements LocalDB.DelegateOfUsingDatabase {

    final ItemHistory history;
    private final long quantity;
    private final int userId;
    private final String itemId;
    private final int[] acquirementIds;

    RevisedAcquirementUpdate(ItemHistory history, long quantity, int userId, String itemId, int[] acquirementIds) {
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
            // Rows with revised_at already set are skipped, and id <= acquirementIds[0] covers
            // older rows too: unrevised ids 3, 5 and 8 with a limit of 5 update 3 and 5 only.
            statement = database
                    .compileStatement("UPDATE item_acquirements SET revised_quantity = ?, revised_at = current_timestamp WHERE user_id = ? and item_id = ? and revised_at is NULL and id <= ?");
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
            // Commits only after a successful execute; an SQLiteException rolls the update back.
            database.endTransaction();
        }
    }

}
