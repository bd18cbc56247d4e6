/*
 * Serializable named group of course videos with an id and a sort order. The name can only be set,
 * and the cwares list is stored and returned as given.
 */
package com.obdera.chinaacc.assistant.search.bean;

import java.io.Serializable;
import java.util.List;

public class ScanCwareGroup implements Serializable {

	private int groupId;
	private int sortOrder;
	private String groupName;
	private List<ScanCware> cwares;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	/**
	 * The order is only stored here; nothing in this class sorts by it.
	 */
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public List<ScanCware> getCwares() {
		return cwares;
	}

	public void setCwares(List<ScanCware> cwares) {
		this.cwares = cwares;
	}

}
