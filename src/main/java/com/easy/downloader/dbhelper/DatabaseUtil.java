package com.easy.downloader.dbhelper;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * Small helpers for the SQLite tables of the download provider.
 */
public class DatabaseUtil {

	/**
	 * Creates the table, if it does not exist yet, with one column per entry: name to its type and
	 * constraints (for example "INTEGER PRIMARY KEY AUTOINCREMENT").
	 */
	public static void createTable(SQLiteDatabase db, String table, Map<String, String> columns) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
		boolean first = true;
		for (Map.Entry<String, String> column : columns.entrySet()) {
			if (!first) {
				sql.append(", ");
			}
			sql.append(column.getKey()).append(' ').append(column.getValue());
			first = false;
		}
		sql.append(")");
		db.execSQL(sql.toString());
	}
}
