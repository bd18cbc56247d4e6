/*
 * Serializable page of search results with a title, total count, page number and page index, and
 * lists of questions, videos and points. Every list is stored and returned as given.
 */
package com.obdera.chinaacc.assistant.search.bean;

import java.io.Serializable;
import java.util.List;

public class ScanResult implements Serializable {

	private String title;
	private int totalCount;
	private int pageNum;
	private int pageIndex;
	private List<ScanQuestion> questions;
	private List<ScanVideoInfo> videos;
	private List<ScanPoint> points;
	private String message;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Write-only: there is no getter and no toString, so the message cannot be read back through
	 * this class.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public List<ScanQuestion> getQuestions() {
		return questions;
	}

	public void setQuestions(List<ScanQuestion> questions) {
		this.questions = questions;
	}

	public List<ScanVideoInfo> getVideos() {
		return videos;
	}

	public void setVideos(List<ScanVideoInfo> videos) {
		this.videos = videos;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public List<ScanPoint> getPoints() {
		return points;
	}

	public void setPoints(List<ScanPoint> points) {
		this.points = points;
	}

}
