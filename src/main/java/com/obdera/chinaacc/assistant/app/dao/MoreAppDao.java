/*
 * Reads and writes the moreapp table, carrying each app row in a StudyRecord object. Each method
 * first re-fetches the shared database from DatabaseManager if it has been closed, then runs its
 * SQL; write methods print and swallow exceptions, and the read methods return false or null on
 * failure. MoreAppSaveTask combines deleteAll, hasApp, updateApp and insertApp to replace the
 * table's contents.
 */
package com.obdera.chinaacc.assistant.app.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.assistant.app.entity.StudyRecord;
import com.obdera.frame.db.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class MoreAppDao {
	private SQLiteDatabase database;

	/**
	 * The context argument is not kept; only the shared database is used.
	 */
	public MoreAppDao(Context context) {
		database = DatabaseManager.getInstance().getDatabase();
	}

	/**
	 * True only when the query succeeds and returns at least one row; a thrown exception or a null
	 * cursor yields false.
	 */
	public boolean hasApps() {
		boolean result = false;
		Cursor cursor;
		try {
			if (!database.isOpen()) {
				database = DatabaseManager.getInstance().getDatabase();
			}
			cursor = database.rawQuery("select * from moreapp", null);
			if (cursor == null) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		if (cursor.getCount() > 0) {
			result = true;
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Matches on the appId column, with the same false-on-failure rule as hasApps.
	 */
	public boolean hasApp(String appId) {
		boolean result = false;
		String[] args = new String[] { appId };
		Cursor cursor;
		try {
			if (!database.isOpen()) {
				database = DatabaseManager.getInstance().getDatabase();
			}
			cursor = database.rawQuery(
					"select * from moreapp where appId=?",args);
			if (cursor == null) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		if (cursor.getCount() > 0) {
			result = true;
		}
		cursor.close();
		return result;
	}
	

	public void insertApp(StudyRecord record) {
		try {
			// The nine values are bound in order to the nine columns below: recordId to appId,
			// userId to packageName, startTime to appName, endTime to appNameRecommend, duration
			// to platForm, remark to siteName, createTime to downloadLink, updateTime to appUrl
			// and score to orderShow.
			Object[] bindArgs = new Object[] { record.getRecordId(),
					record.getUserId(), record.getStartTime(),
					record.getEndTime(), record.getDuration(),
					record.getRemark(), record.getCreateTime(),
					record.getUpdateTime(), record.getScore() };
			if (!database.isOpen()) {
				database = DatabaseManager.getInstance().getDatabase();
			}
			database.execSQL("insert into moreapp"
					+ "(appId,packageName,appName,appNameRecommend,platForm,siteName,downloadLink,appUrl,orderShow) values " + "(?,?,?,?,?,?,?,?,?)", bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateApp(StudyRecord record) {
		try {
			// Same order as insertApp for the nine set columns; the tenth value, recordId again,
			// fills the where appId=? key.
			Object[] bindArgs = new Object[] { record.getRecordId(),
					record.getUserId(), record.getStartTime(),
					record.getEndTime(), record.getDuration(),
					record.getRemark(), record.getCreateTime(),
					record.getUpdateTime(), record.getScore(),
					record.getRecordId() };
			if (!database.isOpen()) {
				database = DatabaseManager.getInstance().getDatabase();
			}
			database.execSQL("update moreapp set"
					+ " appId=?,packageName=?,appName=?,appNameRecommend=?," +
					"platForm=?,siteName=?,downloadLink=?,appUrl=?,orderShow=?"
					+ " where appId=?", bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears every row; errors are printed and swallowed, so callers cannot tell whether rows
	 * remain.
	 */
	public void deleteAll() {
		try {
			if (!database.isOpen()) {
				database = DatabaseManager.getInstance().getDatabase();
			}
			database.execSQL("delete from moreapp");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns at most three rows, highest orderShow first, using the insertApp column mapping in
	 * reverse; null when the table is empty or the query throws.
	 */
	public List<StudyRecord> getTopApps() {
		Cursor cursor = null;
		List<StudyRecord> list = null;
		try {
			if (!database.isOpen()) {
				database = DatabaseManager.getInstance().getDatabase();
			}
			cursor = database.rawQuery(
					"select * from moreapp order by orderShow desc limit 3",  null);
		} catch (Exception e) {
			e.printStackTrace();
			return list;
		}
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				list = new ArrayList<StudyRecord>();
				do {
					StudyRecord record = new StudyRecord();
					record.setRecordId(cursor.getString(cursor.getColumnIndex("appId")));
					record.setUserId(cursor.getString(cursor.getColumnIndex("packageName")));
					record.setStartTime(cursor.getString(cursor.getColumnIndex("appName")));
					record.setEndTime(cursor.getString(cursor.getColumnIndex("appNameRecommend")));
					record.setDuration(cursor.getString(cursor.getColumnIndex("platForm")));
					record.setRemark(cursor.getString(cursor.getColumnIndex("siteName")));
					record.setCreateTime(cursor.getString(cursor.getColumnIndex("downloadLink")));
					record.setUpdateTime(cursor.getString(cursor.getColumnIndex("appUrl")));
					record.setScore(cursor.getInt(cursor.getColumnIndex("orderShow")));
					list.add(record);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Same as getTopApps without the limit, so every row comes back in descending orderShow order;
	 * null when there are none.
	 */
	public List<StudyRecord> getAllApps() {
		Cursor cursor = null;
		List<StudyRecord> list = null;
		try {
			if (!database.isOpen()) {
				database = DatabaseManager.getInstance().getDatabase();
			}
			cursor = database.rawQuery(
					"select * from moreapp order by orderShow desc",  null);
		} catch (Exception e) {
			e.printStackTrace();
			return list;
		}
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				list = new ArrayList<StudyRecord>();
				do {
					StudyRecord record = new StudyRecord();
					record.setRecordId(cursor.getString(cursor.getColumnIndex("appId")));
					record.setUserId(cursor.getString(cursor.getColumnIndex("packageName")));
					record.setStartTime(cursor.getString(cursor.getColumnIndex("appName")));
					record.setEndTime(cursor.getString(cursor.getColumnIndex("appNameRecommend")));
					record.setDuration(cursor.getString(cursor.getColumnIndex("platForm")));
					record.setRemark(cursor.getString(cursor.getColumnIndex("siteName")));
					record.setCreateTime(cursor.getString(cursor.getColumnIndex("downloadLink")));
					record.setUpdateTime(cursor.getString(cursor.getColumnIndex("appUrl")));
					record.setScore(cursor.getInt(cursor.getColumnIndex("orderShow")));
					list.add(record);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return list;
	}
	
}
