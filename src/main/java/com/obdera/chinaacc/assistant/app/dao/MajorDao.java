/*
 * Keeps the major table in sync with a list of Major objects and lists the enabled ones.
 * saveMajors upserts by major_id inside one transaction; getMajors returns the id and name of rows
 * whose major_state equals ENABLED_STATE.
 */
package com.obdera.chinaacc.assistant.app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.assistant.app.entity.Major;
import com.obdera.frame.db.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class MajorDao {
	private SQLiteDatabase database;
	private static String ENABLED_STATE = "1";
	@SuppressWarnings("unused")
	private static String DISABLED_STATE = "0";

	public MajorDao() {
		database = DatabaseManager.getInstance().getDatabase();
	}

	/**
	 * majors must be non-null because size() is called on it; an update count of 0 means the id is
	 * new, so the row is inserted.
	 */
	public void saveMajors(List<Major> majors) {
		database.beginTransaction();
		try {
		for (int i = 0, len = majors.size(); i <= len - 1; i++) {
			Major major = majors.get(i);
			String[] args = new String[] { major.getMajorId() };
			ContentValues cv = new ContentValues();
			cv.put("major_id", major.getMajorId());
			cv.put("major_name", major.getMajorName());
			cv.put("major_state", major.getMajorState());
			if (database.update("major", cv, "major_id = ?", args) <= 0) {
				database.insert("major", null, cv);
			}
		}
		database.setTransactionSuccessful();
		} finally {
		database.endTransaction();
		}
	}
	
	/**
	 * Returns null when no enabled major exists or the query throws; major_state is used only as
	 * the filter and is not copied into the result.
	 */
	public List<Major> getMajors() {
		List<Major> majors = null;
		String[] args = new String[] { ENABLED_STATE };
		database.beginTransaction();
		try {
			Cursor cursor = database.rawQuery("select * from major where major_state=?", args);
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					majors = new ArrayList<Major>();
					do {
						Major major = new Major();
						major.setMajorId(cursor.getString(cursor.getColumnIndex("major_id")));
						major.setMajorName(cursor.getString(cursor.getColumnIndex("major_name")));
						majors.add(major);
					} while (cursor.moveToNext());
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		return majors;
	}
	
}
