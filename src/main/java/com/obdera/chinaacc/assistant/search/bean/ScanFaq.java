/*
 * Serializable record of one question-and-answer post: asker, board, topic and category, question
 * and answer text with their times, answer status, linked e-book, type and status. The content and
 * answer setters strip some HTML wrapper tags, so getters return the stripped text. Equality
 * compares only faqId.
 */
package com.obdera.chinaacc.assistant.search.bean;

import com.obdera.lib.util.StringUtils;

import java.io.Serializable;

public class ScanFaq implements Serializable {

	// 提问者名称
	private String userName;
	private String userAvatar;
	// 版面ID
	private String boardId;
	// 答疑ID
	private String faqId;
	// 答疑主题
	private String title;
	// 创建时间
	private String createTime;
	// 问题内容
	private String content;
	// 专业ID
	private String topicId;
	// 科目ID
	private String categoryId;
	// 答案
	private String answer;
	// 回答时间
	private String answerTime;
	// 是否已回答
	private String isAnswer;
	// 回答者名称
	private String answererName;
	// 电子书ID
	private String bookId;
	// 电子书名称
	private String bookName;
	// 问题类型
	private String faqType;
	// 问题状态
	private String faqStatus;

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getFaqType() {
		return faqType;
	}

	public void setFaqType(String faqType) {
		this.faqType = faqType;
	}

	public String getFaqStatus() {
		return faqStatus;
	}

	public void setFaqStatus(String faqStatus) {
		this.faqStatus = faqStatus;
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

	public String getFaqId() {
		return faqId;
	}

	public void setFaqId(String faqId) {
		this.faqId = faqId;
	}

	/**
	 * Write-only: there is no getter, so the title appears only in toString.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Null or empty content is stored unchanged. Otherwise every <p>, </p>, <div> and </div> is
	 * removed, and other tags stay. Example: <div><p>Why?</p></div> is stored as Why?. replaceAll
	 * takes a regex, but these tag strings contain no special characters, so they match literally.
	 */
	public void setContent(String content) {
		if (StringUtils.isEmpty(content)) {
			this.content = content;
		} else {
			String str = content.replaceAll("<p>", "");
			str = str.replaceAll("</p>", "").replaceAll("<div>", "")
					.replaceAll("</div>", "");
			this.content = str;
		}
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	/**
	 * Write-only, like title; it appears only in toString.
	 */
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getAnswer() {
		return answer;
	}

	/**
	 * Only <p> and </p> are removed here, unlike content, so div tags in an answer remain. A null
	 * or empty answer is stored as given.
	 */
	public void setAnswer(String answer) {
		if (!StringUtils.isEmpty(answer)) {
			answer = answer.replaceAll("<p>", "");
			answer = answer.replaceAll("</p>", "");
		}
		this.answer = answer;
	}

	public String getAnswerTime() {
		return answerTime;
	}

	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}

	public String getAnswererName() {
		return answererName;
	}

	public void setAnswererName(String answererName) {
		this.answererName = answererName;
	}

	public String getIsAnswer() {
		return isAnswer;
	}

	/**
	 * Held as a String rather than a boolean; its values are not interpreted here.
	 */
	public void setIsAnswer(String isAnswer) {
		this.isAnswer = isAnswer;
	}

	public String getBoardId() {
		return boardId;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Leaves out userAvatar, faqType and faqStatus.
	 */
	@Override
	public String toString() {
		return "ScanFaq [userName=" + userName + ", boardId=" + boardId
				+ ", faqId=" + faqId + ", title=" + title + ", createTime="
				+ createTime + ", content=" + content + ", topicId=" + topicId
				+ ", categoryId=" + categoryId + ", answer=" + answer
				+ ", answerTime=" + answerTime + ", isAnswer=" + isAnswer
				+ ", answererName=" + answererName + ", bookId=" + bookId
				+ ", bookName=" + bookName + "]";
	}

	/**
	 * Two posts are equal when their faqId strings match. The cast and the call assume o is a
	 * ScanFaq and this faqId is non-null.
	 */
	@Override
	public boolean equals(Object o) {
		ScanFaq faq = (ScanFaq) o;
		return faqId.equals(faq.getFaqId());
	}
}
