/*
 * Opens the jpush.db SQLite database and creates the jpush_history table whose columns the history
 * list and its adapter read.
 */
package com.obdera.frame.jpush.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 消息历史数据库帮助类
 * 
 */
public class HistoryDbHelper extends SQLiteOpenHelper {

	public HistoryDbHelper(Context context, int version) {
		super(context, "jpush.db", null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table jpush_history (" + "_id INTEGER PRIMARY KEY," + "package TEXT,"
				+ "state bit," + "action text," + "data text," + "title text," + "message text," + "uid text,"
				+ "msg_id text," + "date long" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it, so all stored history is lost on
		// upgrade.
		db.execSQL("DROP TABLE IF EXISTS jpush_history");
		onCreate(db);
	}

}
