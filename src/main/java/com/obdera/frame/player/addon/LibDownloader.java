/*
 * Connects the shared downloader base to this service's handler by turning progress and completion
 * into Messages: what 5 carries a map with "percent", and what 6 carries an empty map. Progress is
 * throttled so that at most one undelivered progress message waits in the handler's queue.
 */
package com.obdera.frame.player.addon;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdera.frame.base.BaseDownloader;

import java.util.HashMap;
import java.util.Map;

public class LibDownloader extends BaseDownloader {
	private Handler messageHandler;
	private Map<String, Object> params = null;

	public LibDownloader(String url, String fileDir, String deviceId,
	        String fileName, int threadNum, Handler handler, Context context) {
		this.context = context;
		this.messageHandler = handler;
		this.url = url;
		this.saveDir = fileDir;
		this.fileName = fileName;
		this.threadCount = threadNum;
		this.key = deviceId;
	}

	@Override
	public void onProgress() {
		// Skips the update while an earlier progress message is still queued, so fast callbacks do
		// not flood the handler.
		if (!messageHandler.hasMessages(5)) {
			this.params = new HashMap<String, Object>();
			this.params.put("percent", percent);
			postMessage(this.params, 5);
		}

	}

	@Override
	public void onDownloadUpdate() throws Exception {
		if (!stopped) {
			if (!messageHandler.hasMessages(5)) {
				// Only values below 100 are sent as progress; the completion message covers the
				// end.
				if (percent < 100) {
					this.params = new HashMap<String, Object>();
					this.params.put("percent", percent);
					postMessage(this.params, 5);
				}
			}
		} else {
			running = false;
		}
		// Completion is judged by byte counts, so it is checked even when stopped is set; the map
		// must be non-null because postMessage drops null.
		if (downloadSize >= getTotalSize()) {
			this.params = new HashMap<String, Object>();
			postMessage(this.params, 6);
			running = false;
			stop(true);
		}
	}

	private void postMessage(Map<String, Object> params, int type) {
		if (params != null) {
			Message msg = new Message();
			msg.what = type;
			msg.obj = params;
			messageHandler.sendMessage(msg);
		}
	}

}
