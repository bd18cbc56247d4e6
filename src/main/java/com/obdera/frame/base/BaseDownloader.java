/*
 * Downloads one url on the calling thread. start() connects through checkUrl, streams the body to
 * saveDir in 8 KB chunks while updating the counters and calling onProgress, then calls
 * onDownloadUpdate every 100 ms while running is true. stop(true) ends the transfer early. The
 * update loop ends only when a subclass or an exception sets running to false.
 */
package com.obdera.frame.base;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载基类：start() 在当前线程下载，期间周期地调用 onProgress() 与 onDownloadUpdate()，
 * 直到子类把 running 置为 false
 */
public abstract class BaseDownloader {

	protected Context context;
	protected String url;
	protected String saveDir;
	protected String fileName;
	protected String key;
	protected int threadCount = 1;
	protected int downloadSize;
	protected int progressSize;
	protected int percent;
	protected volatile boolean stopped;
	/**
	 * Volatile so that a change made on another thread is seen while start() loops.
	 */
	protected volatile boolean running;
	protected File downloadFile;
	protected HttpURLConnection connection;
	private int totalSize;

	public abstract void onProgress();

	public abstract void onDownloadUpdate() throws Exception;

	public int getTotalSize() {
		return totalSize;
	}

	/** 连接 url，可下载时为 true */
	public boolean checkUrl(String url) throws Exception {
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		if (connection.getResponseCode() != 200) {
			return false;
		}
		// Is -1 when the server sends no length, which keeps percent at 0.
		totalSize = connection.getContentLength();
		return true;
	}

	public void start() {
		running = true;
		stopped = false;
		try {
			if (!checkUrl(url)) {
				running = false;
				return;
			}
			// Without a fileName, the last path segment minus any query is used, so
			// ".../a/v.zip?t=1" gives "v.zip".
			String name = fileName != null ? fileName : url.substring(url.lastIndexOf('/') + 1).split("\\?")[0];
			new File(saveDir).mkdirs();
			downloadFile = new File(saveDir, name);
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(downloadFile);
			byte[] buf = new byte[8192];
			for (int n; !stopped && (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
				downloadSize += n;
				progressSize = downloadSize;
				// Multiplying as a long avoids int overflow; 1,500,000 bytes of 3,000,000 gives
				// 50.
				percent = totalSize > 0 ? (int) (downloadSize * 100L / totalSize) : 0;
				onProgress();
			}
			out.close();
			in.close();
			while (running) {
				onDownloadUpdate();
				Thread.sleep(100);
			}
		} catch (Exception e) {
			e.printStackTrace();
			running = false;
		}
	}

	public void stop(boolean stop) {
		stopped = stop;
	}

	public void release() {
		if (connection != null) {
			connection.disconnect();
		}
	}
}
