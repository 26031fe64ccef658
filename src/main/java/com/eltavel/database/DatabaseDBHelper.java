/*
 * Opens the app's SQLite file and creates one table for each entry in dbInfos from its generated
 * create statement. On any version change, the tables in lastInfos are dropped and those in
 * dbInfos are created again, so stored rows are lost.
 */
package com.eltavel.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "jsxf_db.db";
	/**
	 * Raising this runs onUpgrade on existing databases.
	 */
	private static final int VERSION =2;
	private IDBInfo[] dbInfos={new FavoriteDBInfo()};
	/**
	 * Tables listed here are dropped on upgrade, before createTable makes them anew.
	 */
	private IDBInfo[] lastInfos={new FavoriteDBInfo()};
	
	public DatabaseDBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	private void createTable(SQLiteDatabase db) {
		for (IDBInfo dbInfo : dbInfos) {
			db.execSQL(dbInfo.getCreateTableSql());
		}
	}

	private void deleteAllTable(SQLiteDatabase db) {
		for (IDBInfo dbInfo : lastInfos) {
			db.execSQL("drop table " + dbInfo.getTableName());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		deleteAllTable(db);
		createTable(db);
	}

}
