/*
 * Stores and reads rows of the book table through the shared database from DatabaseManager.
 * saveBooks upserts a batch keyed by book_id, delete removes one row by id, and getBooksByMajor
 * rebuilds Book objects for one major, keeping only rows whose book_state is "1".
 */
package com.obdera.chinaacc.assistant.app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.assistant.app.entity.Book;
import com.obdera.frame.db.DatabaseManager;
import com.obdera.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BookDao {
	/**
	 * Fetched once in the constructor and shared by every method.
	 */
	private SQLiteDatabase database;

	public BookDao() {
		database = DatabaseManager.getInstance().getDatabase();
	}

	/**
	 * Does nothing for a null or empty list; otherwise the whole batch runs in one transaction, so
	 * an exception before setTransactionSuccessful rolls back every row written so far.
	 */
	public void saveBooks(List<Book> books) {
		if (books != null && books.size() != 0) {
			database.beginTransaction();
			try {
			for (int i = 0, len = books.size(); i <= len - 1; i++) {
				Book book = books.get(i);
				String[] args = new String[] { book.getBookId() };
				ContentValues cv = new ContentValues();
				cv.put("book_id", book.getBookId());
				cv.put("book_name", book.getBookName());
				cv.put("book_pic_url", book.getBookPicUrl());
				cv.put("book_publisher", book.getBookPublisher());
				cv.put("major_id", book.getBookOfMajorId());
				cv.put("book_state", book.getBookState());
				cv.put("board_id", book.getBoardId());
				cv.put("page_count", book.getPageCount());
				cv.put("book_year", book.getBookYear());
				// update returns the number of rows changed: for an existing book_id it is 1 and
				// no insert follows, for a new id it is 0 and the row is inserted instead.
				if (database.update("book", cv, "book_id = ?", args) <= 0) {
					database.insert("book", null, cv);
				}
			}
			database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
	}

	public boolean delete(String bookId) {
		boolean isContain = false;
		// Ids that fail StringUtils.isNotEmpty skip the statement and return false; exceptions
		// from execSQL are printed, not thrown.
		if (StringUtils.isNotEmpty(bookId)) {
			try {
				String[] args = new String[] { bookId };
				database.execSQL("delete from book where book_id = ?", args);
			} catch (Exception e) {
				e.printStackTrace();
			}
			isContain = true;
		}
		return isContain;
	}

	/**
	 * Returns null, not an empty list, when no row matches or the query fails.
	 */
	public List<Book> getBooksByMajor(String majorId) {
		List<Book> books = null;
		String[] args = new String[] { majorId, "1" };
		database.beginTransaction();
		Cursor cursor = null;
		try {
			// The cursor is closed in the finally block below.
			cursor = database
					.rawQuery(
							"select * from book where major_id=? and book_state=?",
							args);
			int count = cursor.getCount();
			if (count > 0) {
				if (cursor.moveToFirst()) {
					books = new ArrayList<Book>();
					do {
						Book book = new Book();
						book.setBookId(cursor.getString(cursor
								.getColumnIndex("book_id")));
						book.setBookName(cursor.getString(cursor
								.getColumnIndex("book_name")));
						// The major id is copied from the argument rather than read from the row,
						// and book_state is not read back.
						book.setBookOfMajorId(majorId);
						book.setBookPicUrl(cursor.getString(cursor
								.getColumnIndex("book_pic_url")));
						book.setBookPublisher(cursor.getString(cursor
								.getColumnIndex("book_publisher")));
						book.setBookYear(cursor.getString(cursor
								.getColumnIndex("book_year")));
						book.setBoardId(cursor.getString(cursor
								.getColumnIndex("board_id")));
						book.setPageCount(cursor.getString(cursor
								.getColumnIndex("page_count")));
						books.add(book);
					} while (cursor.moveToNext());
				}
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

}
