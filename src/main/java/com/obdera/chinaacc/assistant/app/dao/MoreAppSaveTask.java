/*
 * A Runnable that replaces the contents of the moreapp table with the given list inside one
 * transaction on the shared database, skipping null entries.
 */
package com.obdera.chinaacc.assistant.app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.assistant.app.entity.StudyRecord;
import com.obdera.frame.db.DatabaseManager;

import java.util.List;

public class MoreAppSaveTask implements Runnable {
	private SQLiteDatabase database;
	private MoreAppDao dao;
	private List<StudyRecord> apps;
	@SuppressWarnings("unused")
	private Context context;
	
	public MoreAppSaveTask(Context context, List<StudyRecord> apps) {
		super();
		this.context = context;
		this.apps = apps;
		database = DatabaseManager.getInstance().getDatabase();
		dao = new MoreAppDao(context);
	}

	@Override
	public void run() {
		if (apps != null && apps.size() > 0) {
			database.beginTransaction();
			// When deleteAll succeeds the table is empty, so hasApp below is true only for an id
			// that appeared earlier in this same list, and that row is then updated instead of
			// inserted again.
			dao.deleteAll();
			for (int i = 0; i < apps.size(); i++) {
				StudyRecord record = apps.get(i);
				if (record != null) {
					if (dao.hasApp(record.getRecordId())) {
						dao.updateApp(record);
					} else {
						dao.insertApp(record);
					}
				}
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}
	
}
