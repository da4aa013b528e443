/*
 * Copies the bundled city.db from assets into the app's database path, then lets SQLiteOpenHelper
 * open that file as version 1. onCreate and onUpgrade are empty because the schema and rows come
 * with the copied file. So createDataBase must run before the first getReadableDatabase. Otherwise
 * the helper creates an empty database, and later calls find the file present and skip the copy.
 */
package com.torlatra.productvalidate.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the city database that ships in assets. createDataBase copies it to the app's database
 * path first.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "city.db";
	private final Context context;
	private final boolean replace;

	/**
	 * @param replace copy the bundled database again even when a copy exists
	 */
	public DBHelper(Context context, boolean replace) {
		super(context, DB_NAME, null, 1);
		this.context = context;
		this.replace = replace;
	}

	public void createDataBase() throws IOException {
		File dbFile = context.getDatabasePath(DB_NAME);
		if (dbFile.exists() && !replace) {
			return;
		}
		// The databases folder may not exist yet on the first run.
		dbFile.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(DB_NAME);
		OutputStream out = new FileOutputStream(dbFile);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The tables come with the bundled file.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
