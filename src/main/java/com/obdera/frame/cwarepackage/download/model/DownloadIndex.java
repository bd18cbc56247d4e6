/*
 * Identifies a download by courseware id and video id. Equal ids give equal indexes and the same
 * hash, built from "cwareId/videoId", so indexes work as map or set keys.
 */
package com.obdera.frame.cwarepackage.download.model;

import java.io.Serializable;

/**
 * 一个下载任务的标识：课件与视频
 */
public class DownloadIndex implements Serializable {

	private final String cwareId;
	private final String videoId;

	public DownloadIndex(String cwareId, String videoId) {
		this.cwareId = cwareId;
		this.videoId = videoId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DownloadIndex && String.valueOf(cwareId).equals(((DownloadIndex) o).cwareId)
				&& String.valueOf(videoId).equals(((DownloadIndex) o).videoId);
	}

	@Override
	public int hashCode() {
		return (cwareId + "/" + videoId).hashCode();
	}
}
