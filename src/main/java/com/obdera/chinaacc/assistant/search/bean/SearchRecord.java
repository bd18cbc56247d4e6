/*
 * Serializable record of one search action, holding a user id, book id, page index, point name,
 * action type and creation time. All six are plain strings with getters and setters and are
 * printed by toString.
 */
package com.obdera.chinaacc.assistant.search.bean;

import java.io.Serializable;

public class SearchRecord implements Serializable {

	private String uid;
	private String bookId;
	private String pageIndex;
	private String pointName;
	private String actionType;
	private String createTime;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getPageIndex() {
		return pageIndex;
	}

	/**
	 * Held as a String, unlike the int pageIndex in ScanResult, so moving a value between the two
	 * needs a conversion.
	 */
	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	@Override
	public String toString() {
		return "SearchRecord [uid=" + uid + ", bookId=" + bookId
				+ ", pageIndex=" + pageIndex + ", pointName=" + pointName
				+ ", actionType=" + actionType + ", createTime=" + createTime
				+ "]";
	}

}
