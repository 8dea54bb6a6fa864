/*
 * Opens the app's SQLite file and gives callers two read helpers and one write helper. Each helper
 * closes the database when it is done, so every call opens it again and no connection stays open
 * between calls. All columns are text, so ports and types are stored and compared as strings.
 */
package com.ixlerio.newsmarthome.ui.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The app's SQLite database: the first launch, the recent logins and the devices.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "newsmarthome.db";
	private static final int DB_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table T_APP_INFO(LOGIN_TIME text)");
		db.execSQL("create table T_DEV_INFO(NAME text, PASSWORD text, LOGIN_TIME text)");
		db.execSQL("create table T_ELE_INFO(NAME text, PORT text, TYPE text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Runs a query; each row is a map keyed by column name, in column order, with NULL read as "".
	 */
	public List<Map<String, String>> rawQuery(String sql, String[] args) {
		List<Map<String, String>> rows = new LinkedList<Map<String, String>>();
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					String value = cursor.getString(i);
					// The LinkedHashMap keeps the select's column order, and rawQueryForFirstField
					// relies on that order.
					row.put(cursor.getColumnName(i), value == null ? "" : value);
				}
				rows.add(row);
			}
		} finally {
			cursor.close();
			// The rows were copied out before this close, so the returned list needs no open
			// database.
			close();
		}
		return rows;
	}

	/**
	 * Runs a query and returns its first column.
	 */
	public List<String> rawQueryForFirstField(String sql, String[] args) {
		List<String> values = new LinkedList<String>();
		for (Map<String, String> row : rawQuery(sql, args)) {
			// The first value of the row's ordered map is the first selected column; a query with
			// no rows gives an empty list.
			values.add(row.values().iterator().next());
		}
		return values;
	}

	public void execSQL(String sql, Object[] args) {
		try {
			getWritableDatabase().execSQL(sql, args);
		} finally {
			// The close sits in finally, so it runs even when the statement throws.
			close();
		}
	}
}
