/*
 * Opens the "chinaacc.db" SQLite database at version 1 and creates its tables from
 * assets/schema.sql the first time it is opened. init must run before getInstance, which otherwise
 * returns null; init keeps the application context.
 */
package com.obdera.frame.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdera.frame.log.Logger;

import java.io.InputStream;
import java.util.Scanner;

/**
 * 应用数据库，建表语句在 assets/schema.sql
 */
public class DatabaseManager extends SQLiteOpenHelper {

	private static DatabaseManager instance;
	private final Context context;

	private DatabaseManager(Context context) {
		super(context, "chinaacc.db", null, 1);
		this.context = context;
	}

	/** 应用启动时打开数据库 */
	public static synchronized void init(Context context) {
		instance = new DatabaseManager(context.getApplicationContext());
	}

	public static DatabaseManager getInstance() {
		return instance;
	}

	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			InputStream in = context.getAssets().open("schema.sql");
			// The "\\A" delimiter makes next() return the whole file; an empty file throws, which
			// ends in the RuntimeException below.
			String sql = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			// Splits on every semicolon, so the script must not contain a semicolon inside a
			// statement.
			for (String stmt : sql.split(";")) {
				if (stmt.trim().length() > 0) {
					db.execSQL(stmt);
				}
			}
		} catch (Exception e) {
			Logger.error("DatabaseManager", "建表失败: " + e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
