/*
 * Defines the SQLite database for contacts and call history: the constructor names the database
 * and its version, and the framework runs onCreate once to create both tables when the file does
 * not exist yet. Table and column names are public constants so queries elsewhere can refer to the
 * same schema.
 */
package com.bridelia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "Tnet";
	/**
	 * Raising this makes the framework call onUpgrade on existing databases instead of onCreate.
	 */
	public static final int DATABASE_VERSION = 1;
	/**
	 * A shared static object that code outside this class can synchronize on; nothing here locks
	 * it.
	 */
	public static final Object m_clsLock = new Object();

	public static final String TB_CONTACT = "CONTACT";
	public static final String COL_ID = "id";
	public static final String COL_NAME = "name";
	public static final String COL_COUNTRY = "country";
	public static final String COL_HANDPHONE = "handphone";
	public static final String COL_HOME = "home";
	public static final String COL_OFFICE = "office";
	public static final String COL_MEMO = "memo";

	

	public static final String TB_CALL_HISTORY = "CALL_HISTORY";
	public static final String COL_PHONE = "phone";
	public static final String COL_TIME = "time";
	public static final String COL_START_TIME = "start_time";
	
	
	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// CONTACT gets an autoincrementing integer key, so ids are not reused after rows are
		// deleted.
		String strSQL = "CREATE TABLE " + TB_CONTACT + " ( " ;
		strSQL += COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,";
		strSQL += COL_NAME + " TEXT,";
		strSQL += COL_COUNTRY + " TEXT,";
		strSQL += COL_HANDPHONE + " TEXT,";
		strSQL += COL_HOME + " TEXT,";
		strSQL += COL_OFFICE + " TEXT,"; 
		strSQL += COL_MEMO + " TEXT )";
		db.execSQL(strSQL);
		
		//CALL_HISTORY
		strSQL = "CREATE TABLE " + TB_CALL_HISTORY + " ( " ;
		strSQL += COL_NAME + " TEXT,";
		strSQL += COL_COUNTRY + " TEXT,";
		strSQL += COL_PHONE + " TEXT,";
		strSQL += COL_TIME + " TEXT,";
		strSQL += COL_START_TIME + " TEXT )";
		db.execSQL(strSQL);
	}

	/**
	 * Runs when DATABASE_VERSION exceeds the stored version; it currently changes nothing, so
	 * existing tables keep the schema created by onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
