/*
 * Exposes the push-message history table through one content URI, backed by a HistoryDbHelper that
 * onCreate builds. Each of delete, insert, query and update acts only when the URI equals
 * historyUri exactly; any other URI, including one with a row id appended, gets 0 or null. Writes
 * that change rows notify observers of historyUri so screens registered on it can reload.
 */
package com.obdera.chinaacc.assistant.jpush;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obdera.frame.jpush.history.HistoryDbHelper;

public class JPushHistoryContentProvider extends ContentProvider {

	/**
	 * Exact-match key checked by every operation; insert returns this URI with the new row id
	 * appended.
	 */
	public static final Uri historyUri = Uri
			.parse("content://com.obdera.chinaacc.assistant.jpush.history");
	/**
	 * Schema version handed to HistoryDbHelper when the database is opened.
	 */
	private int dbVersion = 2;
	private HistoryDbHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new HistoryDbHelper(getContext(), dbVersion);
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		if (historyUri.equals(uri)) {
			count = dbHelper.getWritableDatabase().delete(
					"jpush_history", selection, selectionArgs);
			if (count > 0) {
				getContext().getContentResolver().notifyChange(historyUri, null);
			}
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/jpush";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		if (historyUri.equals(uri)) {
			// Missing columns are filled so each inserted row has a millisecond timestamp, the
			// caller's package name and state false, which is what JPushStatus counts as state 0.
			if (!values.containsKey("date")) {
				values.put("date",
						System.currentTimeMillis());
			}
			if (!values.containsKey("package")) {
				values.put("package", getContext()
						.getPackageName());
			}
			if (!values.containsKey("state")) {
				values.put("state", false);
			}
			// "query" is the column SQLite may set to null when values is empty; a failed insert
			// returns -1 and is turned into an exception, while an id above 0 becomes the returned
			// URI.
			long insert = dbHelper.getWritableDatabase().insert(
					"jpush_history", "query", values);
			if (insert > 0) {
				result = Uri.withAppendedPath(historyUri, String.valueOf(insert));
			}
			if (insert < 0) {
				throw new IllegalArgumentException("Unknown Uri");
			}
			getContext().getContentResolver().notifyChange(result, null);
		}
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		if (historyUri.equals(uri)) {
			String sqlSelection = selection;
			String[] sqlArgs = selectionArgs;
			// without a selection only this package's records are returned
			if (sqlSelection == null) {
				sqlSelection = "package=?";
				sqlArgs = new String[] { getContext().getPackageName() };
			}
			cursor = dbHelper.getReadableDatabase().query(
					"jpush_history", projection, sqlSelection, sqlArgs,
					null, null, sortOrder);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		if (historyUri.equals(uri)) {
			count = dbHelper.getWritableDatabase().update(
					"jpush_history", values, selection, selectionArgs);
			if (count > 0) {
				getContext().getContentResolver().notifyChange(historyUri, null);
			}
		}
		return count;
	}

}
