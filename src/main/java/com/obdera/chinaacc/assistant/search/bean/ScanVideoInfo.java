/*
 * Serializable record for a video section or book found by search. It holds ids and names of
 * courseware, chapter and section, a question count, resource and image URLs, a page count, a
 * favourite flag, the last read position, author, publisher, view count, rank, remark and summary.
 * Every field can be set, but only remark has a getter, and there is no toString.
 */
package com.obdera.chinaacc.assistant.search.bean;

import java.io.Serializable;

public class ScanVideoInfo implements Serializable {

	private int cwareId;// 课件ID
	private int chapterId;// 章ID
	private String chapterName;// 章名称
	private int sectionId;// 节ID
	private String sectionName;// 节名称
	private int questionCount; // 答题数量
	private String resourceUrl; // 资源地址
	private int pageCount;// 书籍页数
	private boolean favorite; // 是否已加入收藏夹
	private int readIndex; // 上次学习到的位置
	private String author;// 书籍作者
	private String publisher; // 书籍的发行商
	private String imageUrl; // 图标地址
	private int viewCount; // 使用次数
	private int rank;
	private String remark;
	private String summary;

	public void setCwareId(int cwareId) {
		this.cwareId = cwareId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	/**
	 * Stored as given; this class does not check it against pageCount.
	 */
	public void setReadIndex(int readIndex) {
		this.readIndex = readIndex;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

}
