/*
 * Holds one question from the user_faq table with every field as a string, including ids and
 * flags. FaqDao maps each field to a column, and FaqSaveTask saves lists of these objects into the
 * table.
 */
package com.obdera.chinaacc.assistant.faq.model;

import java.io.Serializable;

/**
 * 我提问的问题的实体
 * 
 */
public class Faq implements Serializable {
	/**
	 * Local _id, filled only by FaqDao.findRecent and findTopic; it has no getter and appears only
	 * in toString.
	 */
	private String id;
    /**
     * The key for lookups, updates and markRead. The upload also sends it in the comma-joined id
     * list.
     */
    private String faqId;
	/**
	 * Copied into answerDate by FaqSaveTask when the question is not answered.
	 */
	private String submitDate;
	private String faqContent;
	private String answerContent;
	private String answerDate;
	/**
	 * "1" means answered; FaqSaveTask treats every other value, null included, as unanswered.
	 */
	private String isAnswer;
	private String answerer;
    private String bookId;
    private String bookName;
    private String quoteContent;
    /**
     * "1" once the question is marked read; "2" while it is unread and still to be reported to the
     * server.
     */
    private String isRead;//是否已经读过
    private String faqType;
    /**
     * Written on insert and read back, but not changed by FaqDao.update.
     */
    private String boardId;
    /**
     * Used by FaqDao.findTopic together with an isTopic of "1".
     */
    private String topicId;
    private String isTopic;//1：是帖子
    private String oldContent;
    
    
    public void setId(String id) {
        this.id = id;
    }

	public String getFaqId() {
		return faqId;
	}

	public void setFaqId(String faqId) {
		this.faqId = faqId;
	}

	public String getSubmitDate() {
		return submitDate;
	}

	public void setSubmitDate(String submitDate) {
		this.submitDate = submitDate;
	}

	public String getFaqContent() {
		return faqContent;
	}

	public void setFaqContent(String faqContent) {
		this.faqContent = faqContent;
	}

	public String getAnswerContent() {
		return answerContent;
	}

	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}

	public String getAnswerDate() {
		return answerDate;
	}

	public void setAnswerDate(String answerDate) {
		this.answerDate = answerDate;
	}

	public String getIsAnswer() {
		return isAnswer;
	}

	public void setIsAnswer(String isAnswer) {
		this.isAnswer = isAnswer;
	}

	public String getAnswerer() {
		return answerer;
	}

	public void setAnswerer(String answerer) {
		this.answerer = answerer;
	}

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

    public String getQuoteContent() {
        return quoteContent;
    }

    public void setQuoteContent(String quoteContent) {
        this.quoteContent = quoteContent;
    }

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

    public String getFaqType() {
        return faqType;
    }

    public void setFaqType(String faqType) {
        this.faqType = faqType;
    }

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getIsTopic() {
		return isTopic;
	}

	public void setIsTopic(String isTopic) {
		this.isTopic = isTopic;
	}

    public String getOldContent() {
        return oldContent;
    }

    public void setOldContent(String oldContent) {
        this.oldContent = oldContent;
    }

    /**
     * Lists all 16 fields, with id labelled "_id" after its column name.
     */
    @Override
	public String toString() {
		return "Faq [_id=" + id + ", faqId=" + faqId + ", submitDate="
				+ submitDate + ", faqContent=" + faqContent + ", answerContent="
				+ answerContent + ", answerDate=" + answerDate + ", isAnswer="
				+ isAnswer + ", answerer=" + answerer + ", bookId=" + bookId
                + ", bookName=" + bookName + ", quoteContent=" + quoteContent 
                + ", isRead=" + isRead + ", faqType=" + faqType
                + ", boardId=" + boardId + ", topicId=" + topicId + ", isTopic=" 
                + isTopic + ", oldContent=" + oldContent + "]";
	}

}
