/*
 * Downloads one course file through the inherited BaseDownloader machinery and reports to
 * DownloadService by posting maps to its handler, each tagged with cwareID, index and videoId.
 * Progress callbacks save sizes through the DAO, throttle progress messages and detect a stalled
 * transfer. Once the size reaches the total, a zip is unzipped and any other file is encrypted
 * into videofile.dat; the outcome selects a completed or failed message, and the downloader then
 * stops itself. The short constructor serves writeStreamToFile.
 */
package com.obdera.frame.cwarepackage.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdera.frame.base.BaseDownloader;
import com.obdera.frame.cwarepackage.download.db.DownloadDao;
import com.obdera.frame.cwarepackage.download.model.DownloadConfig;
import com.obdera.frame.cwarepackage.download.model.DownloadIndex;
import com.obdera.frame.cwarepackage.util.CwareZipUtil;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.CryptoUtil;
import com.obdera.lib.util.FileUtils;
import com.obdera.lib.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载
 */
public class FileDownloader extends BaseDownloader {
	public String videoId;
	private DownloadIndex task;
	private String cwareId;
	private String unzipDir;// 解压的路径
	private Handler handler;
	private Map<String, Object> params = null;
	private boolean success = false;
	/**
	 * Counts the callbacks since the last growth in downloadSize, but only those made while not
	 * stopped, below 100 percent and with no progress message pending; it drives stall detection.
	 */
	private int stallCount = 0;
	private int pauseCount = 0;
	private int lastDownloadSize = 0;
	private DownloadDao downloadDao;

	/**
	 * 构造下载器
	 */
	public FileDownloader(DownloadIndex task, String unzipDir, String cwareId, String videoId, String downloadurl,
			String filePath, String fileName, int threadNum, Handler handler, Context context, String encryptKey,
			DownloadDao downDao) {
		this.context = context;
		this.task = task;
		this.unzipDir = unzipDir;
		this.cwareId = cwareId;
		this.videoId = videoId;
		this.handler = handler;
		this.url = downloadurl;
		this.saveDir = filePath;
		this.fileName = fileName;
		this.threadCount = threadNum;
		this.key = encryptKey;
		this.downloadDao = downDao;
	}

	/**
	 * Sets only url, saveDir and key, so an instance built this way has no handler or DAO for the
	 * progress callbacks.
	 */
	public FileDownloader(String url, String saveDir, String key) {
		this.url = url;
		this.saveDir = saveDir;
		this.key = key;
	}

	public String getCwareId() {
		return cwareId;
	}

	public DownloadIndex getTask() {
		return task;
	}

	@Override
	public void onProgress() {
		// 更新普通状态，方便以后改变
		downloadDao.updateSize(cwareId, videoId, progressSize);
		if (!handler.hasMessages(5)) {
			params = new HashMap<String, Object>();
			params.put("downloadSize", downloadSize);
			params.put("size", getTotalSize());
			params.put("percent", percent);
			sendMessage(params, 5);

		}
	}

	@Override
	public void onDownloadUpdate() throws Exception {
		// 监测卡不卡
		if (downloadSize > lastDownloadSize) {
			stallCount = 0;
			lastDownloadSize = downloadSize;
		}
		if (!stopped) {
			if (!handler.hasMessages(5) && percent < 100) {
				stallCount++;
				params = new HashMap<String, Object>();
				// Raises an error once the size has not grown and the counter has passed 50, that
				// is after 51 qualifying callbacks with no new bytes; the downloader then stops
				// itself.
				if (lastDownloadSize == downloadSize && stallCount > 50) {// 判断非暂停卡死
					sendMessage(params, -1);
					running = false;
					stop(true);
				} else {
					params.put("downloadSize", downloadSize);
					params.put("size", getTotalSize());
					params.put("percent", percent);
					sendMessage(params, 5);
				}
			}
		} else {
			// Once stopped, running is cleared.
			running = false;
		}
		// 下载完成
		if (downloadSize >= getTotalSize()) {
			params = new HashMap<String, Object>();
			params.put("downloadSize", downloadSize);
			params.put("size", getTotalSize());
			sendMessage(params, 6);

			if (url.contains(".zip")) {// zip文件下载完成继续解压
				Logger.info("CwareFileDownloader", "下载完成，下载的是zip需要解压");
				// 解压
				success = CwareZipUtil.unzip(downloadFile.getAbsolutePath(), unzipDir, key);
			} else {
				Logger.info("CwareFileDownloader", "下载完成，下载的是MP4");
				// The encrypted copy is written beside the downloaded file as videofile.dat, the
				// name that downloadCurrent trims from stored paths.
				File outputFile = new File(downloadFile.getParent(), "videofile.dat");
				try {
					InputStream in = new FileInputStream(downloadFile);
					// 制作加密文件
					boolean effective = CryptoUtil.encrypt(in, outputFile, key);
					if (effective) {
						// 保存密钥
						DownloadConfig.getInstance().setKey(cwareId + StringUtils.encode(videoId), key);
					}
					in.close();
					if (effective) {
						// 删除原始文件
						FileUtils.deleteFile(downloadFile.getAbsolutePath());
					}
					success = effective;
				} catch (Exception e) {
					Logger.info("CwareFileDownloader", "加密解密失败");
					e.printStackTrace();
				}
			}

			// Success sends message 8, so the service marks the item downloaded; failure sends 7,
			// so the service drops this downloader. Both branches then stop the downloader.
			if (success) {
				Logger.info("CwareFileDownloader", "课件下载成功," + cwareId + ":" + videoId);
				params = new HashMap<String, Object>();
				sendMessage(params, 8);
				// 下载完毕后，关闭所有下载的程序
				running = false;
				stop(true);
			} else {
				Logger.info("CwareFileDownloader", "课件下载失败," + cwareId + ":" + videoId);
				// 卸载下载器
				params = new HashMap<String, Object>();
				sendMessage(params, 7);
				// 下载完毕后，关闭所有下载的程序
				running = false;
				stop(true);
			}
		}
	}

	private void sendMessage(Map<String, Object> map, int process) {
		// Every map is tagged with the ids the handler reads; a null map sends nothing.
		if (map != null) {
			Message msg = new Message();
			msg.what = process;
			map.put("cwareID", this.cwareId);
			map.put("index", this.task);
			map.put("videoId", this.videoId);
			msg.obj = map;
			handler.sendMessage(msg);
		}
	}

	public boolean isSuccess() {
		return success;
	}

	/**
	 * 将URL指向的资源加密保存到本地文件
	 * 
	 * @return 是否保存成功
	 */
	public boolean writeStreamToFile() throws Exception {
		boolean effective = false;
		// Returns false without writing anything when checkUrl rejects the url. Otherwise the
		// inherited connection's stream is encrypted directly into videofile.dat, so no plain copy
		// is stored.
		if (!checkUrl(url))
			return effective;

		File outFile = new File(saveDir, "videofile.dat");
		InputStream inputStream = connection.getInputStream(); // 连接后就可以得到文件输入流了
		if (inputStream != null) {
			effective = CryptoUtil.encrypt(inputStream, outFile, key);
			inputStream.close();
		}
		return effective;
	}
}
