/*
 * Looks up the stored version for one migration key and writes it into slot 0 of an array the
 * caller supplies. Unlike the other queries, it catches no exceptions, so they reach the caller.
 */
package com.garbevan.api.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class MigrationVersionQuery implements LocalDB.DelegateOfUsingDatabase {
	final LocalDB localDb;
	private final String migrationKey;
	/**
	 * The caller seeds index 0, and it stays unchanged when the key has no row.
	 */
	private final int[] versionHolder;

	MigrationVersionQuery(LocalDB localDb, String migrationKey, int[] versionHolder) {
		this.localDb = localDb;
		this.migrationKey = migrationKey;
		this.versionHolder = versionHolder;
	}

	public final void delegateOfUsingDatabase(SQLiteDatabase database) {
		Cursor cursor = null;
		try {
			cursor = database.query("migration_info", new String[]{"version"}, "key = ?", new String[]{this.migrationKey}, null, null, null);
			if (cursor.moveToNext()) {
				this.versionHolder[0] = cursor.getInt(0);
			}
			// A value of -1 here, whether seeded by the caller and never overwritten or actually
			// stored, is logged at info level.
			if (this.versionHolder[0] == -1) {
				PNLog.i(LogFilter.DB, String.format("prepare error. %s", new Object[]{this.migrationKey}));
			}
		} finally {
				cursor.close();
		}
	}
}
