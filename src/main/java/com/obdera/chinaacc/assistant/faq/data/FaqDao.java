/*
 * Reads and writes rows of the local SQLite table user_faq, one row per question and looked up by
 * faq_id. Every method reuses the handle from DatabaseManager, fetching a new one if it has been
 * closed, and binds values through ? placeholders. All methods except clear catch and print
 * exceptions, so a failure shows up as a silent no-op or a null result. The is_read column carries
 * string flags: markRead writes "1" and findUnread selects "2". FaqSaveTask merges server data
 * through findByFaqId, insert and update. FaqReadStatusUploader uses findUnread and markRead.
 */
package com.obdera.chinaacc.assistant.faq.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.assistant.faq.model.Faq;
import com.obdera.frame.db.DatabaseManager;

import java.util.ArrayList;

/**
 * 答疑库
 * 
 */
public class FaqDao {
    /**
     * Shared database handle; each method replaces it with a fresh one from DatabaseManager when
     * it is found closed.
     */
    private SQLiteDatabase database;

    public FaqDao(Context context) {
        database = DatabaseManager.getInstance().getDatabase();
    }

    public void insert(Faq faq) {
        try {
            // The order must match the 16 columns named in the insert statement below, ending with
            // board_id.
            Object[] args = {faq.getFaqId(), faq.getSubmitDate(),
                    faq.getFaqContent(), faq.getAnswerContent(),
                    faq.getAnswerDate(), faq.getIsAnswer(), faq.getAnswerer(),
                    faq.getBookId(), faq.getBookName(),
                    faq.getQuoteContent(), faq.getIsRead(),faq.getFaqType(),
                    faq.getOldContent(),faq.getIsTopic(),faq.getTopicId(),
                    faq.getBoardId()};
            if (!database.isOpen()) {
                database = DatabaseManager.getInstance().getDatabase();
            }
            // A failure such as a constraint error is printed and swallowed, so the caller cannot
            // tell whether the row was written.
            database.execSQL(
                    "insert into user_faq(faq_id,submit_date,faq_content,answer_content,answer_date,is_answer,answerer,book_id,book_name,quote_content,is_read,faq_type,old_content,is_topic,topic_id,board_id) values "
                            + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", args);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    
    /**
     * 根据问题ID查询阅读状态
     */
    public Faq findByFaqId(String faqId) {
        // Only is_read is copied into the result; every other field stays null. Returns null when
        // no row matches or the query fails.
        String sql = "select * from user_faq where faq_id=?";
        String[] args = {faqId};
        Cursor cursor = null;
        Faq faq = null;
        try {
            if (!database.isOpen()) {
                database = DatabaseManager.getInstance().getDatabase();
            }
            cursor = database.rawQuery(sql, args);
            if (cursor != null && cursor.moveToFirst()) {
                faq = new Faq();
                // If several rows share one faq_id, the is_read of the last row read wins.
                do {
                    faq.setIsRead(cursor.getString(cursor.getColumnIndex("is_read")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return faq;
    }
    
    /**
     * 修改问题
     */
    public void update(Faq faq) {
        try {
            // The 14 SET values come first and faq_id comes last for the WHERE clause; the order
            // must match the placeholders in updateSql.
            Object[] args = {faq.getSubmitDate(),
                    faq.getFaqContent(), faq.getAnswerContent(),
                    faq.getAnswerDate(), faq.getIsAnswer(), faq.getAnswerer(),
                    faq.getBookId(), faq.getBookName(),
                    faq.getQuoteContent(), faq.getIsRead(),faq.getFaqType(),
                    faq.getOldContent(),faq.getIsTopic(),faq.getTopicId(),
                    faq.getFaqId()};
            if (!database.isOpen()) {
                database = DatabaseManager.getInstance().getDatabase();
            }
            // board_id is not among the SET columns, so an update keeps the value stored at insert
            // time.
            String updateSql = "update user_faq set submit_date=?,faq_content=?,"
                    + "answer_content=?,answer_date=?,is_answer=?,answerer=?,"
                    + "book_id=?,book_name=?,quote_content=?,is_read=?,faq_type=?," 
                    + "old_content=?,is_topic=?,topic_id="
                    + "? where faq_id"
                    + " = ?";
            database.execSQL(updateSql, args);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 标记为已读状态
     */
    public void markRead(String faqId) {
        try {
            // "1" is the read flag; findUnread only looks for "2", so marked rows drop out of the
            // next upload.
            Object[] args = {"1", faqId};
            if (!database.isOpen()) {
                database = DatabaseManager.getInstance().getDatabase();
            }
            String updateSql = "update user_faq set " + "is_read=? where faq_id"
                    + "=?";
            database.execSQL(updateSql, args);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获得最近的几条问题 按照问题的ID倒序来
     * 
     * @param count
     * @return
     */
    public ArrayList<Faq> findRecent(String count) {
        // The count string is bound into LIMIT, so findRecent("10") returns at most ten rows,
        // highest faq_id first.
        String sql = "select * from user_faq order by faq_id DESC limit ? offset 0";
        String[] args = {count};
        Cursor cursor = null;
        ArrayList<Faq> faqs = null;
        try {
            if (!database.isOpen()) {
                database = DatabaseManager.getInstance().getDatabase();
            }
            cursor = database.rawQuery(sql, args);
            // With no rows the method returns null, not an empty list; callers must check for
            // null.
            if (cursor != null && cursor.getCount() > 0
                    && cursor.moveToFirst()) {
                faqs = new ArrayList<Faq>();
                do {
                    Faq faq = new Faq();
                    // _id is read as an int and stored as a string in the id field, which only
                    // this method and findTopic fill.
                    faq.setId(String.valueOf(cursor.getInt(cursor
                            .getColumnIndex("_id"))));
                    faq.setFaqId(cursor.getString(cursor
                            .getColumnIndex("faq_id")));
                    faq.setSubmitDate(cursor.getString(cursor
                            .getColumnIndex("submit_date")));
                    faq.setFaqContent(cursor.getString(cursor
                            .getColumnIndex("faq_content")));
                    faq.setAnswerContent(cursor.getString(cursor
                            .getColumnIndex("answer_content")));
                    faq.setAnswerDate(cursor.getString(cursor
                            .getColumnIndex("answer_date")));
                    faq.setIsAnswer(cursor.getString(cursor
                            .getColumnIndex("is_answer")));
                    faq.setAnswerer(cursor.getString(cursor
                            .getColumnIndex("answerer")));
                    faq.setBoardId(cursor.getString(cursor
                            .getColumnIndex("board_id")));
                    faq.setBookId(cursor.getString(cursor
                            .getColumnIndex("book_id")));
                    faq.setBookName(cursor.getString(cursor
                            .getColumnIndex("book_name")));
                    faq.setIsRead(cursor.getString(cursor
                            .getColumnIndex("is_read")));
                    faq.setFaqType(cursor.getString(cursor
                            .getColumnIndex("faq_type")));
                    faq.setOldContent(cursor.getString(cursor
                            .getColumnIndex("old_content")));
                    faq.setIsTopic(cursor.getString(cursor
                            .getColumnIndex("is_topic")));
                    faq.setTopicId(cursor.getString(cursor
                            .getColumnIndex("topic_id")));
                    faq.setQuoteContent(cursor.getString(cursor
                            .getColumnIndex("quote_content")));
                    faqs.add(faq);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return faqs;
    }
    
    /**
     * 获取帖子
     * @param topicId
     * @return
     */
    public Faq findTopic(String topicId) {
        // Matches only rows flagged as topics (is_topic '1') with the given topic_id.
        String sql = "select * from user_faq where topic_id=? and is_topic='1'";
        String[] args = {topicId};
        Cursor cursor = null;
        Faq faq= null;
        try {
            if (!database.isOpen()) {
                database = DatabaseManager.getInstance().getDatabase();
            }
            cursor = database.rawQuery(sql, args);
            if (cursor != null && cursor.getCount() > 0
                    && cursor.moveToFirst()) {
                // A new Faq is built for each row and overwrites the last, so with several matches
                // the last row read is returned.
                do {
                    faq = new Faq();
                    faq.setId(String.valueOf(cursor.getInt(cursor
                            .getColumnIndex("_id"))));
                    faq.setFaqId(cursor.getString(cursor
                            .getColumnIndex("faq_id")));
                    faq.setSubmitDate(cursor.getString(cursor
                            .getColumnIndex("submit_date")));
                    faq.setFaqContent(cursor.getString(cursor
                            .getColumnIndex("faq_content")));
                    faq.setAnswerContent(cursor.getString(cursor
                            .getColumnIndex("answer_content")));
                    faq.setAnswerDate(cursor.getString(cursor
                            .getColumnIndex("answer_date")));
                    faq.setIsAnswer(cursor.getString(cursor
                            .getColumnIndex("is_answer")));
                    faq.setAnswerer(cursor.getString(cursor
                            .getColumnIndex("answerer")));
                    faq.setBookId(cursor.getString(cursor
                            .getColumnIndex("book_id")));
                    faq.setBoardId(cursor.getString(cursor
                            .getColumnIndex("board_id")));
                    faq.setBookName(cursor.getString(cursor
                            .getColumnIndex("book_name")));
                    faq.setQuoteContent(cursor.getString(cursor
                            .getColumnIndex("quote_content")));
                    faq.setIsRead(cursor.getString(cursor
                            .getColumnIndex("is_read")));
                    faq.setFaqType(cursor.getString(cursor
                            .getColumnIndex("faq_type")));
                    faq.setOldContent(cursor.getString(cursor
                            .getColumnIndex("old_content")));
                    faq.setIsTopic(cursor.getString(cursor
                            .getColumnIndex("is_topic")));
                    faq.setTopicId(cursor.getString(cursor
                            .getColumnIndex("topic_id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return faq;
    }

    /**
     * 查找未读的问题
     * @return
     */
    public ArrayList<Faq> findUnread() {
        // "2" marks a question that is unread and not yet reported. Only faq_id is copied into
        // each result, which is all FaqReadStatusUploader needs.
        String sql = "select * from user_faq where is_read=?";
        String[] args = {"2"};
        Cursor cursor = null;
        ArrayList<Faq> faqs = null;
        try {
            if (!database.isOpen()) {
                database = DatabaseManager.getInstance().getDatabase();
            }
            cursor = database.rawQuery(sql, args);
            if (cursor != null && cursor.getCount() > 0
                    && cursor.moveToFirst()) {
                faqs = new ArrayList<Faq>();
                do {
                    Faq faq = new Faq();
                    faq.setFaqId(cursor.getString(cursor
                            .getColumnIndex("faq_id")));
                    faqs.add(faq);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return faqs;
    }
    
    /**
     * 清除问题
     */
    public void clear() {
        // Unlike the other methods, clear has no try/catch, so an SQL error propagates to the
        // caller.
        if (!database.isOpen()) {
            database = DatabaseManager.getInstance().getDatabase();
        }
        database.execSQL("delete from user_faq");
    }

}
