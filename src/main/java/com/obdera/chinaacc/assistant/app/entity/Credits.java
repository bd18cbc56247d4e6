package com.obdera.chinaacc.assistant.app.entity;

/**
 * 培训币任务
 */
public class Credits {

	private String taskId;
	private String taskName;
	private String plusCreditsType;
	private String plusGoldNumber;
	private String taskDesc;
	private String taskImageUrl;
	private String taskType;
	private String taskStatus;
	private String taskTime;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getPlusCreditsType() {
		return plusCreditsType;
	}

	public void setPlusCreditsType(String plusCreditsType) {
		this.plusCreditsType = plusCreditsType;
	}

	public String getPlusGoldNumber() {
		return plusGoldNumber;
	}

	public void setPlusGoldNumber(String plusGoldNumber) {
		this.plusGoldNumber = plusGoldNumber;
	}

	public String getTaskDesc() {
		return taskDesc;
	}

	public void setTaskDesc(String taskDesc) {
		this.taskDesc = taskDesc;
	}

	public String getTaskImageUrl() {
		return taskImageUrl;
	}

	public void setTaskImageUrl(String taskImageUrl) {
		this.taskImageUrl = taskImageUrl;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getTaskTime() {
		return taskTime;
	}

	public void setTaskTime(String taskTime) {
		this.taskTime = taskTime;
	}

	public String getName() {
		return taskName;
	}

	public String getType() {
		return taskType;
	}

	public String getDescription() {
		return taskDesc;
	}

	public String getGold() {
		return plusGoldNumber;
	}

	public String getImageUrl() {
		return taskImageUrl;
	}

	public String getStatus() {
		return taskStatus;
	}

	public String getMajorId() {
		return taskTime;
	}

}
