/*
 * Opens a SQLite database with write-ahead logging disabled and no schema work on create or
 * upgrade; the one-argument constructor opens "dummy.db" at version 1, while the other opens any
 * named file and version.
 */
package com.dalrerix.fieldview.provider.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final int DUMMY_DATABASE_VERSION = 1;
	public static final String DUMMY_DATABASE_FILE = "dummy.db";

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DatabaseHelper(Context context) {
		super(context, DUMMY_DATABASE_FILE, null, DUMMY_DATABASE_VERSION);
	}

	@Override
	public void onConfigure(SQLiteDatabase database) {
		super.onConfigure(database);
		// Write-ahead logging is kept off
		database.disableWriteAheadLogging();
	}

	/**
	 * Leaves the schema as found, so a newly created file stays empty.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

	}
}
