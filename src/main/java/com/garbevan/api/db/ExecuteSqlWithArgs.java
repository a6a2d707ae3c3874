/*
 * Runs SQL supplied by the caller with exactly two bound parameters, an integer first and a string
 * second, inside its own transaction.
 */
package com.garbevan.api.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class ExecuteSqlWithArgs implements LocalDB.DelegateOfUsingDatabase {
	final LocalDB localDb;
	private final int intValue;
	/**
	 * Must contain two ? placeholders in that order, because bindLong fills position 1 and
	 * bindString fills position 2.
	 */
	private final String sql;
	private final String stringValue;

	ExecuteSqlWithArgs(LocalDB localDb, String sql, int intValue, String stringValue) {
		this.localDb = localDb;
		this.sql = sql;
		this.intValue = intValue;
		this.stringValue = stringValue;
	}

	public final void delegateOfUsingDatabase(SQLiteDatabase database) {
		SQLiteStatement statement = null;
			database.beginTransaction();
			
			try {
				statement = database.compileStatement(this.sql);
				statement.bindLong(1, this.intValue);
				// Android's bindString rejects null, so stringValue must not be null.
				statement.bindString(2, this.stringValue);
				statement.execute();
				// Reached only when execute did not throw; otherwise endTransaction rolls back and
				// the failing SQL is logged.
				database.setTransactionSuccessful();
			} catch (SQLException sqlex) {
				PNLog.e(LogFilter.DB, "sql = " + this.sql);
				sqlex.printStackTrace();
			} finally{
				if (statement != null) {
					statement.close();
				}
				database.endTransaction();
			}
	}
}
