/*
 * Generic SQLite access to one table described by an IDBInfo, mapping rows to IInfo objects. Each
 * public method opens the database through DatabaseDBHelper and closes it, and any cursor, in
 * finally, so no connection stays open between calls. fromCursor turns a row into an object by
 * creating the class through its no-argument constructor and passing each column as a string to
 * initField. Writes take ContentValues from the info object. Exceptions are printed or dropped, so
 * failed reads return empty lists or null and failed writes return normally.
 */
package com.eltavel.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltavel.Activity.R;

import java.util.ArrayList;

public class BaseDAO {
	/**
	 * Static, so the resource value read by the latest constructor applies to all instances.
	 */
	public static  boolean TEST=false;
	protected Context context;
	protected SQLiteOpenHelper dbHelper;
	protected IDBInfo dbInfo;

	/**
	 * A null selection reads every row.
	 */
	public <T extends IInfo> ArrayList<T> queryAll(Class<T> clazz,String orderBy) {
		return queryBy(clazz,null,orderBy);
	}

	/**
	 * Selection args bind to ? placeholders; an exception stops the loop and the rows read so far
	 * are returned.
	 */
	public <T extends IInfo> ArrayList<T> queryBy(Class<T> clazz,String selections, String orderyBy,String... selectionArgs) {
		ArrayList<T> listData = new ArrayList<>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query(dbInfo.getTableName(), null, selections, selectionArgs, null, null, orderyBy);
			if (cursor!=null&&cursor.moveToFirst()) {
				do {
					T instance=fromCursor(clazz,cursor);
					listData.add(instance);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDB(db);
		}
		return listData;
	}

	/**
	 * Reads all rows and keeps those whose value in columns passes clear, then deletes each by its
	 * unique column value. The cursor is closed before deleting, and the later close in finally
	 * skips it because it is already closed.
	 */
	public <T extends IInfo> void cleanDataBase(Class<T> clazz,String columns) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			ArrayList<T> listDelete=new ArrayList<>();
			db = dbHelper.getWritableDatabase();
			cursor = db.query(dbInfo.getTableName(), null, null, null, null, null, null);
			if (cursor!=null&&cursor.moveToFirst()) {
				do {
					T instance=fromCursor(clazz,cursor,columns);
					if(instance!=null){
						listDelete.add(instance);
					}
				} while (cursor.moveToNext());
			}
			closeCursor(cursor);
			for (T item : listDelete) {
				// Single quotes are doubled inside the literal, so O'Neil becomes 'O''Neil'.
				db.delete(dbInfo.getTableName(),dbInfo.getUniqueColumn()+"='"+String.valueOf(item.getUniqueValue(dbInfo)).replace("'", "''")+"'", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDB(db);
		}
	}
	
	/**
	 * Fills the object from every column but returns it only when a column named like column
	 * (ignoring case) passes clear; otherwise null.
	 */
	private <T extends IInfo> T fromCursor(Class<T> clazz,Cursor cursor,String column){
		try {
			T result=clazz.newInstance();
			int count = cursor.getColumnCount();
			boolean clear=false;
			for (int i = 0; i < count; i++) {
				if(column.equalsIgnoreCase(cursor.getColumnName(i))&&clear(column, cursor.getString(i))){
					clear=true;
				}
				result.initField(dbInfo, cursor.getColumnName(i), cursor.getString(i));
			}
			if(clear){
				return result;
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The base rule accepts nothing, so cleanDataBase deletes no rows unless a subclass overrides
	 * this.
	 */
	protected boolean clear(String column,String value){
		return false;
	}
	
	
	public <T extends IInfo> void deleteRecord(T info) {
		delete(dbInfo.getUniqueColumn() +"='" +String.valueOf(info.getUniqueValue(dbInfo)).replace("'", "''") + "'");
	}
	
	public void delete(String where, String... whereArgs) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// A null where deletes every row, and any whereArgs are dropped.
			if (where == null) {
				where = "1=1";
				whereArgs = null;
			}
			int counts=db.delete(dbInfo.getTableName(), where, whereArgs);
			if(TEST){
				System.out.println("delete...counts:"+counts);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
	}

	public <T extends IInfo> T queryById(Class<T> clazz,String uniqueValue) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		T instance=null;
		try {
			db = dbHelper.getReadableDatabase();
			// Only the first matching row is read; the result is null if none matches or on error.
			cursor = db.query(dbInfo.getTableName(), null, dbInfo.getUniqueColumn() +"='" + String.valueOf(uniqueValue).replace("'", "''") + "'", null, null, null, null);
			if (cursor!=null&&cursor.moveToFirst()) {
				instance=fromCursor(clazz,cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDB(db);
		}
		return instance;
	}
	public <T extends IInfo> void update(T info,String where){
		SQLiteDatabase db=null;
		try {
			db=dbHelper.getWritableDatabase();
			// where is raw SQL with no bound args.
			db.update(dbInfo.getTableName(), info.getContentValues(dbInfo), where, null);
		} catch (Exception e) {
		}finally{

			closeDB(db);
		}
	}
	
	public <T extends IInfo> void update(T info){
		update(info,dbInfo.getUniqueColumn() +"='" +String.valueOf(info.getUniqueValue(dbInfo)).replace("'", "''") + "'");
	}
	
	public <T extends IInfo> void insertInfo(T info) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.insert(dbInfo.getTableName(), null, info.getContentValues(dbInfo));
		} catch (Exception e) {
		} finally {
			closeDB(db);
		}
	}

	public <T extends IInfo> void insertOrUpdateInfo(T info) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			// Looks up the row by its unique value first, then updates that row or inserts a new
			// one.
			cursor = db.query(dbInfo.getTableName(), null, dbInfo.getUniqueColumn() +"='" +String.valueOf(info.getUniqueValue(dbInfo)).replace("'", "''") + "'", null, null, null, null);
			if (cursor!=null&&cursor.moveToFirst()) {
				db.update(dbInfo.getTableName(), info.getContentValues(dbInfo), dbInfo.getUniqueColumn() +"='" +String.valueOf(info.getUniqueValue(dbInfo)).replace("'", "''") + "'", null);
			} else {
				db.insert(dbInfo.getTableName(), null, info.getContentValues(dbInfo));
			}
		} catch (Exception e) {
		} finally {
			closeCursor(cursor);
			closeDB(db);
		}
	}
	
	public <T extends IInfo> boolean exists(T info) {
		// Queries with the runtime class of info, so the result has the same type.
		IInfo query=queryById(info.getClass(),info.getUniqueValue(dbInfo));
		return query!=null;
	}

	public <T extends IInfo> void inserList(ArrayList<T> listData) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// A failed insert is printed and skipped; the remaining items are still inserted.
			for (T item : listData) {
				try{
					db.insert(dbInfo.getTableName(), null, item.getContentValues(dbInfo));
				}catch(SQLException e){
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		} finally {
			closeDB(db);
		}

	}

	protected <T extends IInfo> T fromCursor(Class<T> clazz,Cursor cursor){
		T result=null;
		try {
			// Needs an accessible no-argument constructor; otherwise the error is printed and null
			// is returned.
			result = clazz.newInstance();
			int count = cursor.getColumnCount();
			for (int i = 0; i < count; i++) {
				result.initField(dbInfo, cursor.getColumnName(i), cursor.getString(i));
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public BaseDAO(Context context,IDBInfo dbInfo){
		this.context=context;
		TEST=context.getResources().getBoolean(R.bool.app_mode_test);
		dbHelper=new DatabaseDBHelper(context);
		this.dbInfo=dbInfo;
	}

	/**
	 * Later calls use the new table description; the helper stays the same.
	 */
	public void setDBInfo(IDBInfo dbInfo){
		this.dbInfo=dbInfo;
	}
	
	protected void closeCursor(Cursor cursor){
		if(cursor!=null&&!cursor.isClosed()){
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void closeDB(SQLiteDatabase db){
		if(db!=null&&db.isOpen()){
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
