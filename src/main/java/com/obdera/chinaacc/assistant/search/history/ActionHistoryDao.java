/*
 * Records search actions in the search_action_history table and reads back the three newest
 * actions for a given book_id. Both methods use the database handle taken from DatabaseManager in
 * the constructor. Each asks the manager for a new handle if that one has been closed. Both catch
 * every exception and print it instead of throwing it. As a result, a failed write is silent, and
 * a failed read returns the records collected up to that point, possibly none.
 */
package com.obdera.chinaacc.assistant.search.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.assistant.app.ui.ModelApplication;
import com.obdera.chinaacc.assistant.search.bean.SearchRecord;
import com.obdera.frame.db.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class ActionHistoryDao {
    /**
     * Shared by both methods. It is replaced by asking DatabaseManager again whenever isOpen
     * reports it closed.
     */
    private SQLiteDatabase database;

    public ActionHistoryDao() {
        database = DatabaseManager.getInstance().getDatabase();
    }

    public void saveAction(SearchRecord record) {
        // The application-wide initialized flag is set before the try block, so it becomes true
        // even when the insert below fails.
        ModelApplication.initialized = true;
        try {
            ContentValues values = new ContentValues();
            values.put("uid", record.getUid());
            values.put("book_id", record.getBookId());
            values.put("page_index", record.getPageIndex());
            values.put("point_name", record.getPointName());
            values.put("action_type", record.getActionType());
            // Stored as the decimal text of the current epoch milliseconds. loadActions orders by
            // this column to find the newest rows.
            values.put("create_time",
                    String.valueOf(System.currentTimeMillis()));
            if (!database.isOpen()) {
                database = DatabaseManager.getInstance().getDatabase();
            }
            // SQLiteDatabase.insert reports a failure by returning -1 instead of throwing, and
            // this method does not inspect that result.
            database.insert("search_action_history", "", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at most three records whose book_id equals the argument, newest create_time first.
     * The list is empty, never null, when nothing matches or the query fails.
     */
    public List<SearchRecord> loadActions(String pointId) {
        List<SearchRecord> list = new ArrayList<SearchRecord>();
        String[] angs = new String[]{pointId};
        Cursor cursor = null;

        try {
            if (!database.isOpen()) {
                database = DatabaseManager.getInstance().getDatabase();
            }
            // The argument is passed as a bound parameter for the single placeholder. limit 3
            // offset 0 caps the result at three rows.
            cursor = database
                    .rawQuery(
                            "select * from search_action_history where book_id =? order by create_time desc limit 3 offset 0",
                            angs);
            // moveToFirst returns false on an empty result, so the do-while body runs only when at
            // least one row exists.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SearchRecord record = new SearchRecord();
                    String uid = cursor.getString(cursor
                            .getColumnIndex("uid"));
                    record.setUid(uid);
                    String bookId = cursor.getString(cursor
                            .getColumnIndex("book_id"));
                    record.setBookId(bookId);
                    String pageIndex = cursor.getString(cursor
                            .getColumnIndex("page_index"));
                    record.setPageIndex(pageIndex);
                    String point = cursor.getString(cursor
                            .getColumnIndex("point_name"));
                    record.setPointName(point);
                    String actionType = cursor.getString(cursor
                            .getColumnIndex("action_type"));
                    record.setActionType(actionType);
                    String createTime = cursor.getString(cursor
                            .getColumnIndex("create_time"));
                    record.setCreateTime(createTime);
                    list.add(record);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both the normal path and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
