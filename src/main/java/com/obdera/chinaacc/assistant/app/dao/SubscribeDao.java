/*
 * Stores which books a user has subscribed to in the subscribe table and joins them with book to
 * read them back. saveSubscriptions writes the current user's list, with the user id taken from
 * PageExtra.getUid, inside one transaction.
 */
package com.obdera.chinaacc.assistant.app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.assistant.app.entity.Book;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.frame.db.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class SubscribeDao {
	private SQLiteDatabase database;

	public SubscribeDao() {
		database = DatabaseManager.getInstance().getDatabase();
	}

	/**
	 * Only books whose book_state is "1" are returned; the list is empty, not null, when none
	 * match or the query throws.
	 */
	public List<Book> getSubscribedBooks(String uid) {
		List<Book> books = new ArrayList<Book>();
		Cursor cursor = null;
		String[] args = new String[] { uid, "1" };
		database.beginTransaction();
		try {
			cursor = database
					.rawQuery(
							"select * from subscribe as a inner join book as b on b.book_id = a.book_id where a.uid=? and b.book_state=?",
							args);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					Book book = new Book();
					book.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
					book.setBookName(cursor.getString(cursor
							.getColumnIndex("book_name")));
					book.setBookOfMajorId(cursor.getString(cursor
							.getColumnIndex("major_id")));
					book.setBookPicUrl(cursor.getString(cursor
							.getColumnIndex("book_pic_url")));
					book.setBookPublisher(cursor.getString(cursor
							.getColumnIndex("book_publisher")));
					book.setBookYear(cursor.getString(cursor
							.getColumnIndex("book_year")));
					book.setBoardId(cursor.getString(cursor.getColumnIndex("board_id")));
					book.setPageCount(cursor.getString(cursor.getColumnIndex("page_count")));
					books.add(book);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		return books;
	}
	
	/**
	 * Opens no transaction of its own, so when called from saveSubscriptions it runs inside that
	 * method's transaction.
	 */
	public void deleteByUid(String uid) {
		String[] args = new String[] { uid };
		database.execSQL("delete from subscribe where uid=?", args);
	}

	public void saveSubscriptions(List<Book> books, boolean reset) {
		database.beginTransaction();
		// Rows saved under an empty uid are removed on every save, before the current user's rows
		// are written.
		deleteByUid("");
		// With reset the user's existing rows are cleared first, so the list replaces them;
		// without it the list is merged in, and an existing uid and book_id pair is updated rather
		// than duplicated.
		if (reset) {
			deleteByUid(PageExtra.getUid());
		}
		int length = books.size();
		String uid = PageExtra.getUid();
		for (int i = 0; i <= length - 1; i++) {
			String bookId = books.get(i).getBookId();
			String[] args = new String[] { uid, bookId };
			ContentValues cv = new ContentValues();
			cv.put("uid", uid);
			cv.put("book_id", bookId);
			if (database.update("subscribe", cv, "uid = ? and book_id = ?",
					args) <= 0) {
				database.insert("subscribe", null, cv);
			}
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}
}
