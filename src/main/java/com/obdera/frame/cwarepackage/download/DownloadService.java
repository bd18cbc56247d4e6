/*
 * Runs queued downloads one at a time. onCreate starts a worker thread that takes the head of
 * DownloadManager's queue, makes it current and passes it to downloadCurrent, which checks the
 * network and free space and then starts a FileDownloader. Downloaders report back through
 * ProgressHandler messages, which the service turns into DAO updates, notification changes and
 * broadcasts distinguished by a cmd extra. Receivers let other components cancel one download or
 * pause all of them, and they react to connectivity changes. Pausing clears the queue, which lets
 * the worker loop end and stop the service.
 */
package com.obdera.frame.cwarepackage.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obdera.R;
import com.obdera.frame.cwarepackage.download.db.DownloadDao;
import com.obdera.frame.cwarepackage.download.model.DownloadIndex;
import com.obdera.frame.cwarepackage.download.model.DownloadItem;
import com.obdera.frame.player.paper.PaperDownloader;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.DeviceUtils;
import com.obdera.lib.util.FileUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.DownloadNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下载服务
 * 
 */
public class DownloadService extends Service {
	private Context context;
	/**
	 * Holds the device id, which FileDownloader receives in its encryptKey position and
	 * PaperDownloader also receives.
	 */
	private String downloadDir;
	private List<FileDownloader> downloaders;
	/**
	 * Counts progress messages between database writes. Starting at 4 makes the first progress
	 * message write immediately. After each write the counter is 0, so it reaches 5 and writes
	 * again on every fifth message.
	 */
	private int updateCounter = 4;// 记录更新数据库的频率
	private CancelReceiver cancelReceiver;
	private ProgressHandler progressHandler;
	private DownloadNotification notification;
	private DownloadDao downloadDao;
	private String currentTitle;
	private PauseReceiver pauseReceiver;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * 第一次创建会调用
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		cancelReceiver = new CancelReceiver();
		pauseReceiver = new PauseReceiver();
		progressHandler = new ProgressHandler();
		downloaders = new ArrayList<FileDownloader>();
		downloadDir = DeviceUtils.getDeviceId(context);
		// The DAO is read only here, at creation, so DownloadManager.setDownloadDao must already
		// have been called, as DownloadTask's constructor does.
		downloadDao = DownloadManager.getDownloadDao();
		notification = DownloadNotification.create(context, "下载", R.drawable.ic_launcher);
		registerReceivers();
		// The queue loop runs off the main thread. It re-reads the queue on each pass, so it picks
		// up items that DownloadTask.download adds later; a repeated startService on a running
		// service does not call onCreate again.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<DownloadItem> itemQueue = DownloadManager.getItemQueue();
				while (itemQueue.size() > 0) {
					DownloadItem currentItem = itemQueue.get(0);
					DownloadManager.setCurrentItem(currentItem);
					downloadCurrent();
					// The item leaves the queue only after downloadCurrent returns, so while that
					// call runs the head of the queue is the current item.
					DownloadManager.removeFromQueue(currentItem);// 开始下载之后从任务队列中删除
					if (DownloadService.this.downloaders != null) {
						try {
							// Drops the first downloader that matches both cwareId and videoId;
							// the break right after remove ends the for-each before its iterator
							// touches the modified list again.
							for (FileDownloader downloader : DownloadService.this.downloaders) {
								if (downloader.getCwareId().equals(currentItem.getCwareId())
										&& downloader.videoId.equals(currentItem.getVideoId())) {
									DownloadService.this.downloaders.remove(downloader);
									break;// 清除下载器成功跳出循环
								}
							}
							// Waits one second between items before the queue is checked again.
							Thread.sleep(1000);// 线程休眠1000毫秒
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					itemQueue = DownloadManager.getItemQueue();// 重新获取任务集合
				}
				// Reached once the queue is empty, including when pauseAll has cleared it.
				stopSelf();// 如果任务集合清空，停止服务
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		// pauseAll acts only if the queue still holds items; in that case it stops every
		// downloader and broadcasts cmd 0 before the receivers and the notification are released.
		pauseAll();
		unregisterReceiver(cancelReceiver);
		unregisterReceiver(pauseReceiver);
		unregisterReceiver(networkReceiver);
		cancelReceiver = null;
		networkReceiver = null;
		notification.cancel();
		super.onDestroy();
	}

	/**
	 * 注册当前类用户接收广播的receiver，如断开网络
	 */
	private void registerReceivers() {
		IntentFilter cancelFilter = new IntentFilter();
		// The cancel receiver listens on the same action the service uses for its own broadcasts
		// and filters them by the cmd extra.
		cancelFilter.addAction("com.obdera.frame.downloadUpdate");
		registerReceiver(cancelReceiver, cancelFilter);

		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, networkFilter);

		IntentFilter pauseFilter = new IntentFilter();
		pauseFilter.addAction("pauseFileDownloader");
		registerReceiver(pauseReceiver, pauseFilter);
	}

	/**
	 * 开始下载
	 */
	private void downloadCurrent() {
		DownloadItem item = DownloadManager.getCurrentItem();
		if (item != null) {
			DownloadIndex task = item.getIndex();
			String downloadUrl = item.getDownloadUrl();
			currentTitle = item.getTitle();
			String path = downloadDao.getPath(item.getCwareId(), item.getVideoId());
			// A stored path that points at the encrypted video file is cut back to its directory,
			// so the new download is written beside that file.
			if (path.contains("videofile.dat")) {
				path = path.substring(0, path.lastIndexOf("/"));
			}
			FileUtils.createDir(path);
			Logger.info("DownloadService", "开始下载文件时path=" + path);
			// 如果保存文件的path或下载地址为空，发送下载出错消息
			if (StringUtils.isEmpty(path) || StringUtils.isEmpty(downloadUrl)) {
				Logger.info("DownloadService", "下载出错并发送消息，path=" + path + ";downloadUrl=" + downloadUrl);
				notifyError(item.getCwareId(), item.getVideoId(), task);// 发送下载出错消息
			} else {
				// A failed network or space check pauses every download and clears the queue, not
				// just this item.
				boolean allow = DownloadUtil.isDownloadAllowed(context, path);
				if (!allow) {
					Logger.info("DownloadService", "判断网络和空间不满足条件取消和暂停所有下载");
					pauseAll();// 取消停止所有下载
				} else {
					String fileName = "";
					// The file name is chosen from the url. An mp4 url also triggers a
					// PaperDownloader request for the related paper bundle. A zip url without an
					// http scheme gets the course host prefixed.
					if (downloadUrl.contains(".mp4")) {
						PaperDownloader pDownloader = new PaperDownloader(context, item.getCwareId(), item.getCwareUrl(),
								item.getVideoId(), path, downloadDir);
						pDownloader.requestPaperBundle();
						fileName = "videofile.mp4";
					} else if (downloadUrl.contains(".zip")) {
						// 如果是课件则需要校验下载的路径是不是绝对路径
						if (!downloadUrl.contains("http://")) {
							downloadUrl = "http://down.courses.example" + downloadUrl;
						}
						fileName = "videofile.zip";
					}
					// Requests four threads and sends progress to progressHandler. The downloader
					// is added to the list before start so that the cancel, pause and error paths
					// can find it.
					FileDownloader fd = new FileDownloader(task, item.getUnzipPath(), item.getCwareId(),
							item.getVideoId(), downloadUrl, path, fileName, 4, progressHandler, context, downloadDir,
							downloadDao);
					downloaders.add(fd);
					try {
						fd.start();
					} catch (Exception e) {
						Logger.info("DownloadService", "fileDownloader.download()执行出现异常");
						e.printStackTrace();
						// When start throws, the downloader is released and an error broadcast
						// follows for this item.
						if (fd != null) {
							fd.release();
						}
						notifyError(item.getCwareId(), item.getVideoId(), task);// 发送下载出错消息
					}
				}
			}
		}
	}

	/**
	 * 停止所有下载
	 */
	private void pauseAll() {
		List<DownloadItem> itemQueue = DownloadManager.getItemQueue();
		// With an empty queue nothing happens and no cmd 0 broadcast is sent; otherwise
		// downloaders are stopped only if a current item is set.
		if (itemQueue != null && itemQueue.size() > 0) {
			if (DownloadManager.getCurrentItem() != null && downloaders != null) {
				for (FileDownloader fileDownloader : downloaders) {
					fileDownloader.stop(true);
				}
			}
			DownloadManager.clearQueue();
			Intent intent = new Intent();
			intent.setAction("com.obdera.frame.downloadUpdate");
			intent.putExtra("cmd", 0);
			sendBroadcast(intent);
		}
	}

	/**
	 * 发生错误处理
	 */
	private void notifyError(String cwareId, String videoId, DownloadIndex task) {
		// Stops every downloader matching the cwareId and videoId pair, not only the first, and
		// then broadcasts cmd -1 with the cwareID and index extras.
		if (downloaders != null) {
			for (FileDownloader fd : downloaders) {
				if (fd.getCwareId().equals(cwareId) && fd.videoId.equals(videoId)) {
					fd.stop(true);
				}
			}
		}
		notification.cancel();// 取消通知
		// 发送下载出错的广播
		Intent intent = new Intent();
		intent.setAction("com.obdera.frame.downloadUpdate");
		intent.putExtra("cmd", -1);
		intent.putExtra("cwareID", cwareId);
		intent.putExtra("index", task);
		sendBroadcast(intent);
	}

	/**
	 * 接收下载的handler
	 */
	@SuppressWarnings("all")
	private class ProgressHandler extends Handler {
		/**
		 * Runs on the main thread, because onCreate builds the handler there. Every message
		 * carries cwareID, index and videoId, since FileDownloader.sendMessage adds them to each
		 * map; what selects the progress, file-finished, error, completed or failed branch.
		 */
		@Override
		public void handleMessage(Message msg) {
			int size;
			int downLoadSize;
			int percent;
			String cwareID;
			DownloadIndex index;
			String videoId;
			Intent intent = new Intent();
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			cwareID = (String) map.get("cwareID");
			index = (DownloadIndex) map.get("index");
			videoId = (String) map.get("videoId");
			switch (msg.what) {
			case 5:
				// 更新下载进度
				downLoadSize = (Integer) map.get("downloadSize");
				size = (Integer) map.get("size");
				percent = (Integer) map.get("percent");
				notification.update(percent, currentTitle);
				intent.setAction("com.obdera.frame.downloadUpdate");
				// A progress message counts as completion only for mp4 urls whose downloaded size
				// has reached the total. For example, 900 of 1000 bytes keeps reporting progress,
				// while 1000 of 1000 marks the video downloaded and broadcasts cmd 8. Zip
				// downloads always take the progress branch here.
				if (downLoadSize < size
						|| !DownloadManager.getCurrentItem().getDownloadUrl().contains(".mp4")) {
					// Updates the in-memory size on every message, while the database write is
					// throttled by updateCounter.
					DownloadManager.getCurrentItem().setDownloadSize(downLoadSize);
					updateCounter++;
					if (updateCounter > 4) {
						downloadDao.updateDownloadSize(cwareID, videoId, downLoadSize);
						updateCounter = 0;
					}
					intent.putExtra("cmd", 5);
					intent.putExtra("cwareID", cwareID);
					intent.putExtra("index", index);
					intent.putExtra("downloadSize", downLoadSize);
					intent.putExtra("size", size);
					intent.putExtra("percent", percent);
					// 发送下载进度更新的广播
					sendBroadcast(intent);
				} else {
					Logger.info("DownloadService", "下载中发现下载文件大小>=文件大小");
					downloadDao.markDownloaded(cwareID, videoId);
					// 发送下载完成的广播
					intent.setAction("com.obdera.frame.downloadUpdate");
					intent.putExtra("cmd", 8);
					intent.putExtra("cwareID", cwareID);
					intent.putExtra("index", index);
					sendBroadcast(intent);
				}
				break;
			case 6:
				// 发送文件下载完毕的广播
				intent.setAction("com.obdera.frame.downloadUpdate");
				intent.putExtra("cmd", 6);
				intent.putExtra("cwareID", cwareID);
				intent.putExtra("index", index);
				sendBroadcast(intent);
				break;
			case -1:
				// Reports the error to listeners and stops any matching downloader.
				notifyError(cwareID, videoId, index);
				break;
			case 8:
				// 下完一个，还有其他的
				downloadDao.markDownloaded(cwareID, videoId);
				notification.cancel();// 取消通知
				// 发送下载完成的广播
				intent.setAction("com.obdera.frame.downloadUpdate");
				intent.putExtra("cmd", 8);
				intent.putExtra("cwareID", cwareID);
				intent.putExtra("index", index);
				sendBroadcast(intent);
				break;
			case 7:
				// 删除当前的下载器
				if (downloaders != null) {
					for (FileDownloader fd : downloaders) {
						if (fd.getCwareId().equals(cwareID) && fd.videoId.equals(videoId)) {
							downloaders.remove(fd);
							break;
						}
					}
				}
				// 发送下载失败的广播
				intent.setAction("com.obdera.frame.downloadUpdate");
				intent.putExtra("cmd", 7);
				intent.putExtra("cwareID", cwareID);
				intent.putExtra("index", index);
				sendBroadcast(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 广播接收器(接收暂停和取消)
	 */
	final class CancelReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing cmd reads as -1, so only explicit cmd 4 broadcasts act here; the service's
			// own broadcasts on this action use other cmd values and are ignored.
			int cmd = intent.getIntExtra("cmd", -1);
			if (cmd == 4) {
				String cwareID = intent.getStringExtra("cwareID");
				DownloadIndex index = (DownloadIndex) intent.getSerializableExtra("index");
				if (downloaders != null) {
					for (FileDownloader fd : downloaders) {
						// Stops only the first downloader matching both cwareID and index that has
						// not already finished successfully.
						if (fd.getCwareId().equals(cwareID) && fd.getTask().equals(index) && !fd.isSuccess()) {
							fd.stop(true);
							break;
						}
					}
				}
			}
		}
	}

	class PauseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the pause action stops all downloads and clears the queue; it
			// reads no extras.
			pauseAll();
		}
	}

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on every connectivity change. Unlike isDownloadAllowed, this check shows a
			// toast and ignores free space.
			boolean allow = DownloadUtil.checkNetworkForDownload(context);
			if (!allow) {
				pauseAll();
			}
		}
	};

}
