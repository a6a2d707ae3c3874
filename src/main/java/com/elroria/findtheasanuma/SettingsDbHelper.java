/*
 * Keeps saved progress in a one-row SQLite table: six picture-unlock flags, a continue stage and a
 * round count, all stored as text. The row with id 1 is inserted when the database is first
 * created. The two update methods change only that row, and getSettings returns its columns as a
 * map. Each method opens the database and closes it before returning.
 */
package com.elroria.findtheasanuma;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public final class SettingsDbHelper extends SQLiteOpenHelper {
	
	private final String tableName;
	
	public SettingsDbHelper( Context context ) {
		// This is schema version 1. Raising it runs onUpgrade, which drops and recreates the table
		// and so resets all progress.
		super( context, "set.db", null, 1 );
		this.tableName = "setting";
	}
	
	// 他クラスから読み込み用のメソッド
	public Map getSettings() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Opening happens outside the try, so a failure to open reaches the caller.
		db = this.getWritableDatabase();
		Map map = new HashMap();
		try {	
	        // Later rows would overwrite earlier keys; with the single row, the map holds its
	        // values. A failed query returns an empty or partly filled map, never null.
	        cursor = db.query( this.tableName, new String[]{"id","pic1","pic2","pic3","pic4","pic5","pic6","continue","bullet"}, null, null, null, null, "id ASC");
	        boolean mov = cursor.moveToFirst();
	        if ( mov ) {
	        	do {
	        		map.put("id", cursor.getString( cursor.getColumnIndex("id") ));
	        		map.put("pic1", cursor.getString( cursor.getColumnIndex("pic1") ));
	        		map.put("pic2", cursor.getString( cursor.getColumnIndex("pic2") ));
	        		map.put("pic3", cursor.getString( cursor.getColumnIndex("pic3") ));
	        		map.put("pic4", cursor.getString( cursor.getColumnIndex("pic4") ));
	        		map.put("pic5", cursor.getString( cursor.getColumnIndex("pic5") ));
	        		map.put("pic6", cursor.getString( cursor.getColumnIndex("pic6") ));
	        		map.put("continue", cursor.getString( cursor.getColumnIndex("continue") ));
	        		map.put("bullet", cursor.getString( cursor.getColumnIndex("bullet") ));
	        	} while ( cursor.moveToNext() );
	        }
		} catch ( Exception qe ) {
		} finally {
          if ( cursor != null && !cursor.isClosed() ) {
          cursor.close();
          }
          if ( db != null && db.isOpen() ) {
            db.close();
          }
        }
		return map;
	}
	
	public boolean saveProgress( int nextstage, int bullet ) {
		SQLiteDatabase db = null;
		db = this.getWritableDatabase();
		// Values are written as text; for example, stage 12 with 3 rounds stores '12' and '3'. It
		// returns false if the statement throws.
		String sql = "UPDATE "+this.tableName+" SET continue = '"+nextstage+"', bullet = '"+bullet+"' WHERE id = '1'";
		try {
		  db.execSQL(sql);
		}catch(Exception qe) {
			return false;
		} finally {
          if ( db != null && db.isOpen() ) db.close();
        }
		return true;
	}
	
	public boolean unlockPicture( String picno ) {
		SQLiteDatabase db = null;
		db = this.getWritableDatabase();
		// picno becomes part of the column name, so "3" updates pic3. GameView passes "1" through
		// "6".
		String sql = "UPDATE "+this.tableName+" SET pic"+picno+" = '1' WHERE id = '1'";
		try {
		  db.execSQL(sql);
		}catch(Exception qe) {
			return false;
		} finally {
          if ( db != null && db.isOpen() ) db.close();
        }
		return true;
	}
	
	@Override
	public void onCreate(SQLiteDatabase sqlitedatabase) {
		sqlitedatabase.execSQL( "CREATE TABLE " + this.tableName + " (id Integer(5) PRIMARY KEY," +
				"pic1 VARCHAR(1), pic2 VARCHAR(1), pic3 VARCHAR(1), pic4 VARCHAR(1), pic5 VARCHAR(1), pic6 VARCHAR(1), " +
				"continue VARCHAR(2), bullet VARCHAR(2) );");
		
		// Every flag and counter starts at '0'.
		sqlitedatabase.execSQL( "INSERT INTO "+this.tableName+" (id, pic1,pic2,pic3,pic4,pic5,pic6,continue,bullet) VALUES ('1','0','0','0','0','0','0','0','0')" );
	}
	
	@Override
	public void onUpgrade( SQLiteDatabase sqlitedatabase, int oldver, int newerver ) {
		sqlitedatabase.execSQL( "DROP TABLE IF EXISTS " + this.tableName );
		this.onCreate( sqlitedatabase );
	}
}
