/*
 * Process-wide holder for the book the result page works on, created eagerly as a single instance.
 * setBook writes both fields under one lock, but getBook and getBookName lock separately, so two
 * reads can straddle another setBook.
 */
package com.obdera.chinaacc.assistant.search.ui;

/**
 * 最近一次查询书页结果的书籍（扫描或输入页码），结果页翻页和提问都针对这本书
 */
public class ScanBookManager {

    private static final ScanBookManager instance = new ScanBookManager();

    private String bookId;
    private String bookName;

    public static ScanBookManager getInstance() {
        return instance;
    }

    public synchronized void setBook(String bookId, String bookName) {
        this.bookId = bookId;
        this.bookName = bookName;
    }

    /** 书籍id */
    public synchronized String getBook() {
        return bookId;
    }

    public synchronized String getBookName() {
        return bookName;
    }
}
