/*
 * Describes a queued download. The ids, title, source url, courseware url and unzip path are fixed
 * at construction, and only the downloaded size can change.
 */
package com.obdera.frame.cwarepackage.download.model;

/**
 * 下载队列中的一项
 */
public class DownloadItem {

	private final String cwareId;
	private final String videoId;
	private final String title;
	private final String downloadUrl;
	private final String cwareUrl;
	private final String unzipPath;
	/**
	 * Stays 0 until setDownloadSize is called.
	 */
	private int downloadSize;

	public DownloadItem(String cwareId, String videoId, String title, String downloadUrl,
			String cwareUrl, String unzipPath) {
		this.cwareId = cwareId;
		this.videoId = videoId;
		this.title = title;
		this.downloadUrl = downloadUrl;
		this.cwareUrl = cwareUrl;
		this.unzipPath = unzipPath;
	}

	/**
	 * Creates a new index on each call; it equals any other index with the same ids.
	 */
	public DownloadIndex getIndex() {
		return new DownloadIndex(cwareId, videoId);
	}

	public String getCwareId() {
		return cwareId;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getTitle() {
		return title;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getCwareUrl() {
		return cwareUrl;
	}

	public String getUnzipPath() {
		return unzipPath;
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}
}
