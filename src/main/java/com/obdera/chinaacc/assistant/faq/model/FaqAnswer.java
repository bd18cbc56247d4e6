/*
 * Holds one entry of the answer-count reply: a book id and its count as a string. FaqAnswerCounter
 * parses the count with Integer.parseInt and adds it to the total.
 */
package com.obdera.chinaacc.assistant.faq.model;

import java.io.Serializable;

/**
 * 课程的答案数量
 * 
 */
public class FaqAnswer implements Serializable {
	private String bookId;
	private String faqCnt;

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getFaqCnt() {
		return faqCnt;
	}

	public void setFaqCnt(String faqCnt) {
		this.faqCnt = faqCnt;
	}

	@Override
	public String toString() {
		return "FaqAnswer [bookId=" + bookId + ", faqCnt=" + faqCnt + "]";
	}

}
