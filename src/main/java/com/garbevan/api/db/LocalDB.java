/*
 * Opens the single local SQLite file through SQLiteOpenHelper and routes most access through
 * synchronizesUsingDatabase, which holds the helper's lock while a delegate works on the cached
 * handle. initLocalDB must run before getInstance returns anything but null. Write delegates close
 * the handle afterwards and getWritableDatabase reopens it on the next call, while read delegates
 * leave it open. onCreate builds the achievement, leaderboard, item and migration tables.
 * migration_info keeps one version number per key for currentMigrationNumber and
 * updateMigrationNumber.
 */
package com.garbevan.api.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LocalDB extends SQLiteOpenHelper {

	/**
	 * getInstance returns null until initLocalDB has run.
	 */
	private static LocalDB mInstance;

	private Context mContext;
	/**
	 * Cached handle reused until it is closed. Write delegates close it, so the next
	 * getWritableDatabase call opens a new one.
	 */
	private SQLiteDatabase database;

	private LocalDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	public static String doFilePath()
	{
		return LocalDB.getInstance().getReadableDatabase().getPath();
	}
	
	public static LocalDB getInstance() {
		return mInstance;
	}

	public boolean processSQLFile(String fileName)
	{
		
		boolean ret = false;
	    FileInputStream fis = null;
		try {
			// Returns false only on file errors. doPlainSQL just logs SQL errors, so true does not
			// mean the SQL succeeded. execSQL runs one statement, so the file is split at each
			// statement's end, a semicolon closing its line.
			fis = mContext.openFileInput(fileName);
			byte[] buffer = new byte[fis.available()];
	        fis.read(buffer);
	        // For example, "A;\n\nB;\n" yields A and B with their semicolons removed. A semicolon
	        // not followed by a line break stays inside its statement, including a final one at
	        // the end of the file.
	        for (String statement : new String(buffer).split(";\\s*\\n")) {
	            // Blank pieces, such as trailing whitespace after the last split, are skipped.
	            if (statement.trim().length() > 0) {
	                doPlainSQL(statement);
	            }
	        }
	        ret = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	public static void initLocalDB(Context context, int version) {
		// Replaces any earlier instance. The file name is fixed, and version is handed to
		// SQLiteOpenHelper, which uses it to decide whether onCreate or onUpgrade runs.
		mInstance = new LocalDB(context, "pn_local.sqlite", null, version);
	}

	public int currentMigrationNumber(final String key) {

		// Stays -1 when the key has no row, and updateMigrationNumber relies on that to choose
		// INSERT.
		final int ver[] = { -1 };

		DelegateOfUsingDatabase delegate = new MigrationVersionQuery(this, key, ver);
		synchronizesUsingDatabase(true, delegate);
		
		return ver[0];
	}

	/**
	 * SQLException is logged with the statement and not rethrown, and the cached handle is left
	 * open.
	 */
	public synchronized void doPlainSQL(String sql)
	{
		try {
			final SQLiteDatabase database = getWritableDatabase();
			database.execSQL(sql);
		} catch (SQLException e) {
			PNLog.e(LogFilter.DB, "sql = " + sql);
			e.printStackTrace();
		}
	}
	
	public void updateMigrationNumber(final int ver, final String key) {

		final int currentVersion = currentMigrationNumber(key);

		String sql = "INSERT into migration_info (version,key) values (?, ?)";
		// For example, a key with no row reads -1, so the first call inserts and later calls
		// update.
		if (currentVersion >= 0) {
			sql = "UPDATE migration_info SET version = ? WHERE key = ?";
		}

		
		// Both statements take the version first and the key second, matching this argument order.
		DelegateOfUsingDatabase delegate = new ExecuteSqlWithArgs(this, sql,
				ver, key);
		synchronizesUsingDatabase(false, delegate);
	}

	public interface DelegateOfUsingDatabase {
		public void delegateOfUsingDatabase(SQLiteDatabase database);
	}

	public synchronized void synchronizesUsingDatabase(
			boolean isReadOnly, DelegateOfUsingDatabase delegate) {
		// Index 1 is the caller's frame, used only to label the start and end log lines.
		StackTraceElement ste = new Exception().getStackTrace()[1];
		PNLog.d(LogFilter.DB, "Start " + ste.getClassName() + " " + ste.getMethodName());
		// Every delegate, read-only or not, gets the writable handle. isReadOnly only decides
		// whether the handle is closed afterwards.
		SQLiteDatabase database = getWritableDatabase();
			
		delegate.delegateOfUsingDatabase(database);
		if(!isReadOnly) {
			database.close();
		}
		
		PNLog.d(LogFilter.DB, "End   " + ste.getClassName() + " " + ste.getMethodName());
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		// Reopens when no handle has been opened yet or a write delegate closed the last one.
		if (database == null || (!database.isOpen())) {
			PNLog.d(LogFilter.DB, "Open WritableDatabase");
			database = super.getWritableDatabase();
		}
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// All six tables are created in one transaction. endTransaction without
		// setTransactionSuccessful rolls back, so an exception leaves none of them.
		db.beginTransaction();
		try {
			String sql = "";
			sql += "create table migration_info (";
			sql += "key string,version integer";
			sql += ");";
			
			db.execSQL(sql);
			
			sql = "";
			sql += "create table unlocked_achievements (";
			sql += "id integer,user_id integer,unlocked_at datetime ,retry_count integer,retry_reason_code integer";
			sql += ");";
			
			db.execSQL(sql);
			
			sql = "";
			sql += "create table leaderboard_scores (";
			sql += "id integer primary key,scored_at DATETIME,user_id INTEGER,leaderboard_id INTEGER,score INTEGER,delta INTEGER,up_sync_at DATETIME,up_sync_fail_at DATETIME,down_sync_at DATETIME,commit_score INTEGER,revised_score INTEGER,synch_score INTEGER,delta_score INTEGER,total_score INTEGER,isdelta INTEGER";
			sql += ");";
			
			db.execSQL(sql);
			
			// LocalLeaderboardDB keeps its daily rows here.
			sql = "";
			sql += "create table leaderboard_daily_scores (";
			sql += "id integer primary key,counter INTEGER,max_score INTEGER,min_score INTEGER,sum_score INTEGER,commit_score INTEGER,isdelta INTEGER,user_id INTEGER,leaderboard_id INTEGER,created_at TEXT,synch_score INTEGER";
			sql += ");";
			
			db.execSQL(sql);
			
			sql = "";
			sql += "create table leaderboard_dailyhighscores (";
			sql += "id integer primary key,scored_at DATETIME,user_id INTEGER,leaderboard_id INTEGER,score INTEGER,date_key TEXT,delta INTEGER,up_sync_at DATETIME,up_sync_fail_at DATETIME,up_sync_hash TEXT,down_sync_at DATETIME,commit_score INTEGER,revised_score INTEGER";
			sql += ");";
			
			db.execSQL(sql);
			
			sql = "";
			sql += "create table item_acquirements (";
			sql += "id integer primary key,created_at DATETIME,user_id INTEGER,item_id TEXT,quantity INTEGER,revised_quantity INTEGER,revised_at DATETIME";
			sql += ");";
			
			db.execSQL(sql);

			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
