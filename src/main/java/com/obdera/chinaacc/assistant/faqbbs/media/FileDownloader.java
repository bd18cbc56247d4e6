/*
 * Copies the resource at a URL into a local file on a background thread, creating the file first
 * so it exists before the transfer starts. download() returns right after starting the thread.
 * Errors are only printed, and the HTTP client's connection manager is shut down when the transfer
 * ends, whether it succeeded or failed.
 */
package com.obdera.chinaacc.assistant.faqbbs.media;

import com.obdera.lib.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 音频下载
 */
public class FileDownloader {
	private File targetFile;
	private String path;
	private String url;

	public FileDownloader(String url, String path) {
		this.url = url;
		this.path = path;
	}

	/**
	 * Returns without doing anything if either string is empty, and starts no thread if the file
	 * can't be created.
	 */
	public void download() {
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(path)) {
			return;
		}
		targetFile = new File(path);
		if (!targetFile.exists()) {
			try {
				targetFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
				return;
			}
		}
		DownloadThread t = new DownloadThread();
		t.start();
	}

	class DownloadThread extends Thread {

		@Override
		public void run() {
			HttpClient httpClient = new DefaultHttpClient();
			// Connect and read timeouts are both 5000 ms, so a server that stalls makes the thread
			// give up after five seconds.
			httpClient.getParams().setParameter("http.connection.timeout", 5000);
			httpClient.getParams().setParameter("http.socket.timeout", 5000);
			try {
				HttpGet get = new HttpGet(url);
				HttpResponse resp = httpClient.execute(get);
				InputStream in = resp.getEntity().getContent();
				if (in != null) {
					FileOutputStream out = new FileOutputStream(targetFile);
					byte[] ba = new byte[1024];
					int len = 0;
					// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
					while ((len = in.read(ba)) != -1) {
						out.write(ba, 0, len);
					}
					out.flush();
					if (out != null) {
						out.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 释放连接管理器中的资源
				httpClient.getConnectionManager().shutdown();
			}
		}

	}

}
