/*
 * Checks the table's stored CREATE statement in sqlite_master before altering it, so repeated runs
 * add the column at most once; a null or read-only database, or a failed lookup, makes the upgrade
 * a no-op.
 */
package com.obdera.chinaacc.assistant.app.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.frame.db.BaseDbUpgrade;
import com.obdera.frame.db.DatabaseManager;

import java.util.Locale;

/**
 * 升级搜索记录表，添加 action_type 字段
 */
public class SearchRecordUpgrade extends BaseDbUpgrade {

	public SearchRecordUpgrade(Context context) {
		super(context);
	}

	@Override
	protected void upgrade() throws Exception {
		addActionTypeColumn();
	}

	private void addActionTypeColumn() {
		SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
		if (null == db || db.isReadOnly()) {
			return;
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"SELECT sql FROM sqlite_master where tbl_name='point_search_record' or tbl_name='POINT_SEARCH_RECORD'",
					null);

		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		if (cursor.moveToFirst()) {
			// Lower-casing lets the check match the column name however it was cased in the
			// schema; only the first matching sqlite_master row is inspected.
			String originalSql = cursor.getString(0).toLowerCase(Locale.getDefault());
			if (!originalSql.contains("action_type")) {
				db.execSQL("ALTER TABLE point_search_record add column action_type TEXT");
			}
		}
		cursor.close();
	}

}
