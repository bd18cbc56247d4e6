/*
 * Abstract store of download records keyed by courseware id and video id, with a context kept for
 * subclasses. Every operation is left to the subclass, and one delete overload also takes a user
 * id.
 */
package com.obdera.frame.cwarepackage.download.db;

import android.content.Context;

/**
 * 下载记录（表 download），由应用实现
 */
public abstract class DownloadDao {

	protected Context context;

	public DownloadDao(Context context) {
		this.context = context;
	}

	public abstract void insert(String cwareID, String videoID, String path);

	public abstract String getPath(String cwareID, String videoID);

	public abstract void delete(String cwareID, String videoID);

	public abstract void delete(String cwareID, String videoID, String userID);

	public abstract void markDownloaded(String cwareID, String videoID);

	public abstract void updateDownloadSize(String cwareID, String videoID, int size);

	public abstract void updateSize(String cwareID, String videoID, int size);
}
