/*
 * Stores the heart-rate readings of recordings in the SQLite file record.db, with one table per
 * recording holding an auto-increment _id and an integer value. Callers create a table, append
 * values one at a time, then read them back in insertion order. tableIsExist checks the catalogue,
 * and delAll drops every table whose name starts with an underscore. Every public method is
 * synchronized on the helper, so calls from different threads run one at a time. The schema comes
 * from createTable, not from onCreate.
 */
package com.brivatia.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// The heart-rate values of the recordings, one table per recording ("_" + its date and time)
public class UserDal extends SQLiteOpenHelper {

	public UserDal(Context context) {
		super(context, "record.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// the table name as a quoted identifier
	private static String q(String table) {
		// Doubles each embedded double quote and wraps the whole name in quotes, so a name
		// containing spaces, dashes or colons stays a single identifier in the SQL.
		return "\"" + table.replace("\"", "\"\"") + "\"";
	}

	public synchronized void createTable(String table) {
		getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + q(table)
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, value INTEGER)");
	}

	public synchronized void addValue(String table, int value) {
		ContentValues cv = new ContentValues();
		cv.put("value", value);
		getWritableDatabase().insert(q(table), null, cv);
	}

	public synchronized boolean tableIsExist(String table) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { table });
		// moveToFirst returns true only when the catalogue returned a row, so a table with exactly
		// that name exists. Here the name is bound as a query parameter rather than quoted.
		boolean exist = c.moveToFirst();
		c.close();
		return exist;
	}

	public synchronized int[] ReturnData(String table) {
		Cursor c = getReadableDatabase().rawQuery("SELECT value FROM " + q(table) + " ORDER BY _id", null);
		// The array is sized from the row count, so each row maps to one slot. Ordering by _id
		// returns the values in the order addValue stored them.
		int[] data = new int[c.getCount()];
		for (int i = 0; c.moveToNext(); i++)
			data[i] = c.getInt(0);
		c.close();
		return data;
	}

	// drops the recording's table (DataListView passes 0 for id)
	public synchronized void del(int id, String table) {
		getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + q(table));
	}

	// drops every recording table
	public synchronized void delAll() {
		SQLiteDatabase db = getWritableDatabase();
		// The first-character test limits the drops to recording tables. Internal tables such as
		// sqlite_sequence and android_metadata don't start with an underscore and are left alone.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND substr(name, 1, 1) = '_'", null);
		while (c.moveToNext())
			db.execSQL("DROP TABLE IF EXISTS " + q(c.getString(0)));
		c.close();
		// Closes the helper after the drops. A later call reopens the database through
		// getWritableDatabase or getReadableDatabase.
		close();
	}

	public synchronized void closeDatabase(String table) {
		close();
	}
}
