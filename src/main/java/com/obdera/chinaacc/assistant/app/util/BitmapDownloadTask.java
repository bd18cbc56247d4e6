/*
 * Downloads one image on a background thread and hands the decoded bitmap to a callback.
 * onPreExecute calls the listener's onStart before any work, doInBackground buffers the whole
 * response in memory while publishing byte counts, and onPostExecute forwards the result through
 * deliverResult to onSuccess. Any exception during download or decoding is printed and leaves the
 * bitmap null, so onSuccess receives null instead of an error callback.
 */
package com.obdera.chinaacc.assistant.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapDownloadTask extends AsyncTask<String, Integer, Bitmap> {
	public interface DownloadCallback {
		void onStart();

		void onSuccess(Bitmap result);
	}

	private DownloadCallback listener;

	public BitmapDownloadTask(DownloadCallback listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		listener.onStart();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		deliverResult(result);
	}

	protected void deliverResult(Bitmap result) {
		listener.onSuccess(result);
		super.onPostExecute(result);
	}

	@Override
	protected Bitmap doInBackground(String... arg0) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(arg0[0]);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);// 设置超时时间
			// getContentLength returns -1 when the server sends no length, so the second progress
			// value can be -1.
			int length = conn.getContentLength();// 获取文件大小
			InputStream is = conn.getInputStream();// 获取输入流
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = is.read(buffer)) != -1) {
				bs.write(buffer, 0, len);
				total += len;
				int progress = total;
				// Progress is published as (bytes read so far, total length); reportProgress only
				// passes it on to the base class.
				this.publishProgress(progress, length);// 更新进度
				// Each read of up to 1024 bytes adds a 90 ms pause, so a 100 KB image takes at
				// least about 9 seconds.
				Thread.sleep(90);// 减缓进度显示速度
			}
			byte[] bytes = bs.toByteArray();// 转换成字节
			// decodeByteArray returns null when the bytes are not a decodable image.
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);// 转换成位图
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		reportProgress(values);
	}

	protected void reportProgress(Integer... values) {
		super.onProgressUpdate(values);
	}

}
