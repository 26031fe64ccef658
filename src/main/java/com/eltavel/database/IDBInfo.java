/*
 * Base for table descriptions. Subclasses name the table, the unique column and the column list,
 * and getCreateTableSql turns them into a create statement with an autoincrement _ID key and text
 * columns.
 */
package com.eltavel.database;

import java.lang.reflect.Field;

public abstract class IDBInfo {
	protected String createTableSql;
	public final String _ID = "_ID";

	public abstract String getTableName();
	public abstract String getUniqueColumn();
	public abstract IDBInfo getInstance();
	public abstract String[] getColumns();
	public abstract IInfo getInfo();
	
	public final String[] getAllFieldValues() {
		Class clasz = getClass();
		Field[] fields = clasz.getDeclaredFields();
		// getDeclaredFields sees only the subclass's own fields, so _ID is placed first
		// separately; the values are read from a fresh instance from getInstance.
		String[] fieldValues = new String[fields.length + 1];
		IDBInfo dbInfo = getInstance();
		fieldValues[0] = _ID;
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			try {
				fieldValues[i + 1] = field.get(dbInfo).toString();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return fieldValues;
	}
	
	public final String getCreateTableSql() {
		if(createTableSql==null){
			StringBuilder sb=new StringBuilder();
			sb.append("create table "+getTableName()+"("+_ID+" integer primary key autoincrement");
			String[] columns=getColumns();
			String uniqueColumn=getUniqueColumn();
			for (String string : columns) {
				// _ID is already the primary key, so it is skipped here, giving for example
				// t_favorite(_ID integer primary key autoincrement,f_type text ,...,f_content_url
				// text unique...).
				if(_ID.equalsIgnoreCase(string)){
					continue;
				}
				sb.append(",").append(string).append(" text ");
				if(uniqueColumn.equals(string)){
					sb.append("unique");
				}
			}
			sb.append(")");
			return sb.toString();
		}
		return createTableSql;
	}
}
