package com.obdera.frame.cwarepackage.download;

import android.content.Context;

import com.obdera.frame.base.BaseTask;
import com.obdera.frame.cwarepackage.CwareInfo;
import com.obdera.frame.cwarepackage.download.db.DownloadDao;
import com.obdera.frame.cwarepackage.download.model.DownloadIndex;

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
		DownloadManager.setDownloadDao(downloadDao);
		DownloadManager.collectTasksByCwareId(getTaskList(), cwareId);
	}
}
