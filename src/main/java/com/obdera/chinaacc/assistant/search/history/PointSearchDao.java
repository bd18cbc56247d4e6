/*
 * Keeps a per-user history of search texts in point_search_record, separated by an action type.
 * saveRecord updates the existing row for the same user, text and type, and inserts only when none
 * exists, so repeating a search refreshes its timestamp instead of adding a duplicate.
 * loadRecentSearches returns the three newest texts for the current user and type, and
 * deleteRecords removes all of that user's rows for one type. Every method reads the user id from
 * PageExtra at call time, fetches a new handle if the stored one is closed, and prints exceptions
 * instead of propagating them.
 */
package com.obdera.chinaacc.assistant.search.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.frame.db.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class PointSearchDao {
    private Context context;
    private SQLiteDatabase database;

    public PointSearchDao(Context context) {
        this.context = context;
        database = DatabaseManager.getInstance().getDatabase();
    }

    public void saveRecord(String search, String type) {
        try {
            // The bind arguments fill the three placeholders of the update's where clause in
            // order: user id, search text, type.
            String[] where = new String[]{PageExtra.getUid(), search,
                    type};
            ContentValues values = new ContentValues();
            values.put("search_content", search);
            values.put("user_id", PageExtra.getUid());
            values.put("create_time", String.valueOf(System.currentTimeMillis()));
            values.put("action_type", type);
            if (!database.isOpen()) {
                database = DatabaseManager.getInstance().getDatabase();
            }

            // update returns the number of rows changed. A nonzero count means only create_time
            // actually moved forward, because the other three values are the ones matched, and
            // that lifts the entry to the top of loadRecentSearches.
            if (database.update("point_search_record", values, "user_id= ? and search_content= ? and action_type=?",
                    where) == 0) {
                //没有更新到 需要插入
                database.insert("point_search_record", "", values);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns up to three search texts for the current user and this type, newest first, or an
     * empty list when there are none or the query fails.
     */
    public List<String> loadRecentSearches(String type) {
        List<String> searches = new ArrayList<String>();
        String[] angs = new String[]{PageExtra.getUid(), type};
        Cursor cursor = null;
        try {
            if (!database.isOpen()) {
                database = DatabaseManager.getInstance().getDatabase();
            }
            cursor = database
                    .rawQuery(
                            "select search_content from point_search_record where user_id = ? and action_type = ? order by create_time desc limit 3 offset 0",
                            angs);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String search = cursor.getString(cursor
                            .getColumnIndex("search_content"));
                    searches.add(search);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return searches;
    }

    /**
     * 清空搜索记录
     */
    public void deleteRecords(String type) {
        try {
            String[] angs = new String[]{PageExtra.getUid(), type};
            if (!database.isOpen()) {
                database = DatabaseManager.getInstance().getDatabase();
            }
            // execSQL runs the delete with bound arguments but gives no count of the rows removed.
            database.execSQL(
                    "delete from point_search_record where user_id = ? and action_type = ?",
                    angs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
