package com.obdera.chinaacc.assistant.app.entity;

/**
 * 推荐应用（appId、包名、名称、推荐语、平台、站点、下载地址、图标地址、排序）
 */
public class StudyRecord {

	private String recordId;
	private String userId;
	private String startTime;
	private String endTime;
	private String duration;
	private String remark;
	private String createTime;
	private String updateTime;
	private int score;

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setRecomId(String value) {
		this.recordId = value;
	}

	public void setAppPackageName(String value) {
		this.userId = value;
	}

	public void setPackageName(String value) {
		this.userId = value;
	}

	public void setAppName(String value) {
		this.startTime = value;
	}

	public String getName() {
		return startTime;
	}

	public void setAppNameRecommend(String value) {
		this.endTime = value;
	}

	public String getShortName() {
		return endTime;
	}

	public void setPlatform(String value) {
		this.duration = value;
	}

	public void setSiteName(String value) {
		this.remark = value;
	}

	public void setDownloadLink(String value) {
		this.createTime = value;
	}

	public void setDownloadUrl(String value) {
		this.createTime = value;
	}

	public void setAppUrl(String value) {
		this.updateTime = value;
	}

	public String getIconUrl() {
		return updateTime;
	}

	public void setOrderShow(int value) {
		this.score = value;
	}

}
