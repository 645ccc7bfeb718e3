/*
 * Creates the app's SQLite schema when the database file is first made. It holds one table of
 * auto-manner entries, each with an autoincrement id and integer time, mode, weekday and enable
 * columns, and one table that holds package names as text.
 */
package bravatro.sonic.database;

import bravatro.sonic.Constants;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite管理 (自動マナー設定と除外アプリの二つのテーブル)
 */
public class DataBase extends SQLiteOpenHelper {
	private static final String DB_NAME = "sonic.db";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file to decide whether
	 * onUpgrade runs.
	 */
	private static final int DB_VERSION = 1;

	public DataBase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + Constants.DBAutoManner.TABLE_NAME + " ("
				+ Constants.DBAutoManner.COLUMN_ID + " integer primary key autoincrement, "
				+ Constants.DBAutoManner.COLUMN_TIME + " integer, "
				+ Constants.DBAutoManner.COLUMN_MODE + " integer, "
				+ Constants.DBAutoManner.COLUMN_WEEK + " integer, "
				+ Constants.DBAutoManner.COLUMN_ENABLE + " integer)");
		db.execSQL("create table " + Constants.DBAppEnable.TABLE_NAME + " ("
				+ Constants.DBAppEnable.COLUMN_PACKAGE + " text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
