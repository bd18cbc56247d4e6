package com.obdera.chinaacc.assistant.app.entity;

import java.io.Serializable;

/**
 * 教材
 */
public class Book implements Serializable {

	private String bookId;
	private String bookName;
	private String bookPicUrl;
	private String bookPublisher;
	private String bookOfMajorId;
	private String bookOfMajorName;
	private String bookState;
	private String boardId;
	private String pageCount;
	private String bookYear;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getBookPicUrl() {
		return bookPicUrl;
	}

	public void setBookPicUrl(String bookPicUrl) {
		this.bookPicUrl = bookPicUrl;
	}

	public String getBookPublisher() {
		return bookPublisher;
	}

	public void setBookPublisher(String bookPublisher) {
		this.bookPublisher = bookPublisher;
	}

	public String getBookOfMajorId() {
		return bookOfMajorId;
	}

	public void setBookOfMajorId(String bookOfMajorId) {
		this.bookOfMajorId = bookOfMajorId;
	}

	public void setBookOfMajorName(String bookOfMajorName) {
		this.bookOfMajorName = bookOfMajorName;
	}

	public String getBookState() {
		return bookState;
	}

	public void setBookState(String bookState) {
		this.bookState = bookState;
	}

	public String getBoardId() {
		return boardId;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	public String getPageCount() {
		return pageCount;
	}

	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}

	public String getBookYear() {
		return bookYear;
	}

	public void setBookYear(String bookYear) {
		this.bookYear = bookYear;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Book && bookId != null && bookId.equals(((Book) o).bookId);
	}

	@Override
	public int hashCode() {
		return bookId == null ? 0 : bookId.hashCode();
	}
}
