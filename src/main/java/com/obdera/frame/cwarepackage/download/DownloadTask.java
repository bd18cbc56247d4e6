/*
 * Queues one course video for download and starts DownloadService to process it. The constructor
 * shares the DAO through DownloadManager and seeds the inherited task list with the indexes
 * already queued for the same cwareId. download then records the entry, queues it and adds its
 * index to the list.
 */
package com.obdera.frame.cwarepackage.download;

import android.content.Context;
import android.content.Intent;

import com.obdera.frame.base.BaseTask;
import com.obdera.frame.cwarepackage.CwareInfo;
import com.obdera.frame.cwarepackage.download.db.DownloadDao;
import com.obdera.frame.cwarepackage.download.model.DownloadIndex;
import com.obdera.frame.cwarepackage.download.model.DownloadItem;

import java.io.File;

public class DownloadTask extends BaseTask<DownloadIndex, CwareInfo> {

	private String uid;
	private String title;
	private String cwareId;
	private String videoId;
	private String savePath;
	private DownloadDao downloadDao;

	public DownloadTask(Context context, String uid, String title, String cwareId, String videoId, String savePath,
			DownloadDao downloadDao) {
		this.context = context;
		this.uid = uid;
		this.title = title;
		this.cwareId = cwareId;
		this.videoId = videoId;
		this.savePath = savePath;
		this.downloadDao = downloadDao;
		// Must happen before the service is first created, because the service reads the DAO from
		// DownloadManager only in onCreate.
		DownloadManager.setDownloadDao(downloadDao);
		DownloadManager.collectTasksByCwareId(getTaskList(), cwareId);
	}

	/**
	 * 把视频加入下载队列，记下载记录（视频存在 savePath 下以 cwareId 命名的目录），启动下载服务
	 */
	public void download() {
		String path = savePath + File.separator + cwareId;
		downloadDao.insert(cwareId, videoId, path);
		// videoId fills three of the argument positions. The item is queued before startService,
		// so the worker loop finds it.
		DownloadManager.getItemQueue().add(new DownloadItem(cwareId, videoId, title, videoId, videoId, path));
		getTaskList().add(new DownloadIndex(cwareId, videoId));
		context.startService(new Intent(context, DownloadService.class));
	}
}
