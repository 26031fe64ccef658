/*
 * Row object contract: BaseDAO fills it column by column from strings, and reads ContentValues and
 * the unique value back for writes.
 */
package com.eltavel.database;

import android.content.ContentValues;

import java.io.Serializable;

public interface IInfo extends Serializable{
	void initField(IDBInfo dbInfo, String columnName, String columnValue);
	ContentValues getContentValues(IDBInfo dbInfo);
	String getValue(IDBInfo dbInfo, String columnName);
	String getUniqueValue(IDBInfo dbInfo);
}
