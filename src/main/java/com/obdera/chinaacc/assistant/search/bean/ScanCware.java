/*
 * Serializable record of one course video. It holds a cover image, teacher names as one string,
 * video and year names, ids, length, flags, a URL, a home name, a purchase flag and a start time.
 * It has no logic beyond accessors, and ScanCwareGroup holds lists of it.
 */
package com.obdera.chinaacc.assistant.search.bean;

import java.io.Serializable;

public class ScanCware implements Serializable {

	// 课程视频封面图片
	private String cwareImg;
	// 老师名字
	private String teacherList;
	// Cware视频名称
	private String videoName;
	// CWare年度级别名称
	private String cYearName;
	// 行号
	private int rowNum;
	// 微课Id
	private int videoId;
	// 课程点播ID
	private int innerCwareId;
	// 课程长度
	private int videoLen;
	// 是否是微课
	private int isMobileClass;
	// 知识点ID
	private int pointId;
	// 视频url
	private String videoUrl;
	// 所属教授
	private String cwareHomeName;
	// 是否购买
	private boolean isBuy;
	// 起始时间
	private String timeStart;

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getCwareImg() {
		return cwareImg;
	}

	public void setCwareImg(String cwareImg) {
		this.cwareImg = cwareImg;
	}

	public String getTeacherList() {
		return teacherList;
	}

	public void setTeacherList(String teacherList) {
		this.teacherList = teacherList;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getCYearName() {
		return cYearName;
	}

	public void setCYearName(String cYearName) {
		this.cYearName = cYearName;
	}

	/**
	 * rowNum, isMobileClass and pointId have setters but no getters, so outside code sees them
	 * only through toString.
	 */
	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public int getInnerCwareId() {
		return innerCwareId;
	}

	public void setInnerCwareId(int innerCwareId) {
		this.innerCwareId = innerCwareId;
	}

	public int getVideoLen() {
		return videoLen;
	}

	public void setVideoLen(int videoLen) {
		this.videoLen = videoLen;
	}

	/**
	 * The flag is an int, not a boolean, and its values are not interpreted here.
	 */
	public void setIsMobileClass(int isMobileClass) {
		this.isMobileClass = isMobileClass;
	}

	public void setPointId(int pointId) {
		this.pointId = pointId;
	}

	public String getCwareHomeName() {
		return cwareHomeName;
	}

	public void setCwareHomeName(String cwareHomeName) {
		this.cwareHomeName = cwareHomeName;
	}

	/**
	 * The boolean field isBuy is read through isBuy() and written through setBuy(), the usual
	 * JavaBeans naming for a boolean property.
	 */
	public boolean isBuy() {
		return isBuy;
	}

	public void setBuy(boolean isBuy) {
		this.isBuy = isBuy;
	}

	public String getTimeStart() {
		return timeStart;
	}

	public void setTimeStart(String timeStart) {
		this.timeStart = timeStart;
	}

	/**
	 * Prints every field. Some labels are spelled differently from the field names, such as
	 * videoID, innerCwareID and pointID.
	 */
	@Override
	public String toString() {
		return "ScanCware [cwareImg=" + cwareImg + ", teacherList="
				+ teacherList + ", videoName=" + videoName + ", cYearName="
				+ cYearName + ", rowNum=" + rowNum + ", videoID=" + videoId
				+ ", innerCwareID=" + innerCwareId + ", videoLen=" + videoLen
				+ ", isMobileClass=" + isMobileClass + ", pointID=" + pointId
				+ ", videoUrl=" + videoUrl + ", cwareHomeName=" + cwareHomeName
				+ ", isBuy=" + isBuy + ", timeStart=" + timeStart + "]";
	}

}
