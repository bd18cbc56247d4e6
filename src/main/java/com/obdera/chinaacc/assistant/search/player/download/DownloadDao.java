/*
 * Keeps one row per cwareID and videoID pair in the download table of the shared database from
 * DatabaseManager, overriding the framework's download DAO. insert records a download, updateSize
 * sets its total size, updateDownloadSize its progress and markDownloaded its completion;
 * getDownloadType finds the row only after markDownloaded. Write methods other than insert skip
 * the work when the database is missing or read-only, and they print and swallow SQL errors, so
 * callers get no failure signal.
 */
package com.obdera.chinaacc.assistant.search.player.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.frame.db.DatabaseManager;

public class DownloadDao extends com.obdera.frame.cwarepackage.download.db.DownloadDao {

    public DownloadDao(Context c) {
        super(c);
    }

    /**
     * 记一条未下完的视频下载（Type 1），同一视频原有的记录先删去
     */
    @Override
    public void insert(String cwareID, String videoID, String path) {
        // Removing any earlier row for the same pair first means repeated inserts leave a single
        // row, and a restarted download begins again from zero.
        delete(cwareID, videoID);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // New rows start with size, downloadsize and isdownload at 0; the Type literal 1 is what
        // getDownloadType later returns for such a row once it is marked finished.
        db.execSQL("insert into download (cwareID, _id, Type, Path, size, downloadsize, isdownload) values (?, ?, 1, ?, 0, 0, 0)",
                new Object[]{cwareID, videoID, path});
    }

    @Override
    public void delete(String cwareID, String videoID) {
        //防止SQLiteReadOnlyDatabaseException 异常
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // When this guard fails the delete is silently skipped.
        if (db != null && !db.isReadOnly()) {
            try {
                String delete = "delete from download where cwareID =?" + " and _id = ?";
                db.execSQL(delete, new String[]{cwareID, videoID});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateSize(String cwareID, String videoID, int size) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if (db != null && !db.isReadOnly()) {
            try {
                String update = "update download set size =?"
                        + " where cwareID =?" + " and _id = ?";
                db.execSQL(update, new Object[]{size, cwareID, videoID});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void markDownloaded(String cwareID, String videoID) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if (db != null && !db.isReadOnly()) {
            try {
                // Copies the stored total into downloadsize in the same statement, so progress
                // reads as complete without the caller passing the size; if updateSize never ran,
                // both stay 0.
                String update = "update download set downloadsize = size,isdownload = 1 where cwareID =? and _id = ?";
                db.execSQL(update, new Object[]{cwareID, videoID});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询已下载视频的Type，没有记录时返回-1
     */
    public int getDownloadType(String cwareID, String videoID) {
        // Only finished rows (IsDownload = 1) match, e.g. an inserted and then marked row yields
        // 1, while an unfinished or absent one yields -1.
        String sql = "select Type from download where CwareID = ? and _id = ?  and IsDownload = 1";
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(
                sql, new String[]{cwareID, videoID});
        int column = -1;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            column = cursor.getInt(0);
        }
        cursor.close();
        return column;
    }

    @Override
    public void updateDownloadSize(String cwareID, String videoID, int size) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if (db != null && !db.isReadOnly()) {
            try {
                String update = "update download set downloadsize =? where cwareID =? and _id = ?";
                db.execSQL(update, new Object[]{size, cwareID, videoID});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getPath(String cwareID, String videoID) {
        Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(
                "select Path from download where CwareID=? and _id = ?", new String[]{cwareID, videoID});
        // Empty string, not null, when no row exists; finished and unfinished rows both match
        // here.
        String cell = "";
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            cell = cursor.getString(0);
        }
        cursor.close();
        return cell;
    }


    @Override
    public void delete(String cwareID, String videoID, String userID) {
    }
}
