/*
 * Downloads a native library file in the background and then moves it into a directory named by
 * the start intent, reporting each stage through broadcasts. onStartCommand checks the download
 * directory and either starts a LibDownloader on a worker thread or installs a copy that is
 * already there. The downloader posts progress (5) and completion (6) to DownloadHandler, and
 * every failure, including a connectivity change judged unfit for downloading, becomes message -1.
 * Every broadcast uses the same action with a "cmd" extra: 5 progress, 6 downloaded, 8 installed,
 * -1 failed. The starting flag blocks a second run until a run fails or finishes installing, and
 * both of those paths call stopSelf.
 */
package com.obdera.frame.player.addon;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obdera.frame.cwarepackage.download.DownloadUtil;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.DeviceUtils;
import com.obdera.lib.util.FileUtils;
import com.obdera.lib.util.StorageUtils;
import com.obdera.lib.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class AddonDownloadService extends Service {
	private LibDownloader downloader;
	/**
	 * Set as soon as a start request is accepted; later start commands are ignored while it is
	 * true.
	 */
	private boolean starting = false; // 是否开始了
	/**
	 * libDir holds the temporary and final download; vitamioPath is the install directory taken
	 * from the start intent.
	 */
	private String libDir, vitamioPath;
	private Context serviceContext;
	private DownloadHandler handler;

	/**
	 * Runs on each connectivity change but only acts when the network is unfit, sending the same
	 * -1 message as a download error, so the run is abandoned rather than paused.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!DownloadUtil.checkNetworkForDownload(context)) {
				Message msg = new Message();
				msg.what = -1;
				handler.sendMessage(msg);
			}

		}
	};

	/**
	 * 处理下载消息并发送广播
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	private class DownloadHandler extends Handler {
		// The handler is built in onCreate with the no-argument constructor, so this runs on the
		// service's main thread; the downloader and worker threads reach the broadcasts only
		// through it.
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			// Only message 5 reads the map; -1 messages carry no obj, so data can be null there.
			Map<String, Object> data = (Map<String, Object>) msg.obj;
			switch (msg.what) {
			case 6:// 下载结束
				intent.setAction("com.obdera.libarm.downlaod");
				intent.putExtra("cmd", 6);
				sendBroadcast(intent);
				// The download is written under a .tp name, and installLibrary moves only the
				// final-name file, so install runs only when this rename succeeded.
				boolean success = FileUtils.renameFile(libDir + File.separator
				        + "libarm.so" + ".tp", libDir + File.separator + "libarm.so");
				
				if (success) {
					installLibrary();
				}
				break;
			case 5:
				// String.valueOf turns a missing key into the text "null" instead of throwing.
				String percent = String.valueOf(data.get("percent"));
				intent.setAction("com.obdera.libarm.downlaod");
				intent.putExtra("cmd", 5);
				intent.putExtra("percent", percent);
				Logger.info("Addon", percent);
				sendBroadcast(intent);
				break;
			case -1:
				if (downloader != null) {
					downloader.stop(true);
				}
				intent.setAction("com.obdera.libarm.downlaod");
				intent.putExtra("cmd", -1);
				sendBroadcast(intent);
				// Clearing the flag before stopSelf lets a later start command begin a fresh run.
				starting = false;
				stopSelf();

				break;
			default:
				break;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.serviceContext = this;
		handler = new DownloadHandler();
		// Resolved once per service instance; onStartCommand treats an empty path as no usable
		// storage.
		libDir = DownloadUtil.getAvailableDownloadPath(null);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, intentFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null intent, as on a platform restart, and any request made while a run is active are
		// both ignored.
		if (!starting && intent != null) {
			starting = true;
			if (intent.hasExtra("vitamioLibARMPath")) {
				vitamioPath = intent.getStringExtra("vitamioLibARMPath");

				if (StringUtils.isNotEmpty(libDir) && StorageUtils.hasFreeSpace(libDir)) {// 两个条件：存储卡挂载路径不能为空；剩余空间不为零
					// An existing final-name file skips the network and goes straight to install.
					if (!new File(libDir, "libarm.so").exists()) {// 如果就不存在则下载
						startDownload();
					} else {// 存在则安装
						installLibrary();
					}
				} else {
					if (downloader != null)
						downloader.stop(true);
					Intent spaceIntent = new Intent();
					spaceIntent.setAction("com.obdera.libarm.downlaod");
					spaceIntent.putExtra("cmd", -1);
					// Only the storage failure adds a "msg" extra; the other -1 broadcasts carry
					// the cmd alone.
					spaceIntent.putExtra("msg", "存储卡空间不足");
					sendBroadcast(spaceIntent);
					starting = false;
					stopSelf();
				}
			}
		}

		// Returns the platform's default restart mode.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 开始下载libarm.so
	 */
	private void startDownload() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on the worker thread; the device id becomes the downloader's key.
				String deviceID = DeviceUtils.getDeviceId(serviceContext);
				// Writes libarm.so.tp into libDir with three threads and reports through handler;
				// storing it in the field lets the -1 path and onDestroy stop it.
				downloader = new LibDownloader(
				        "http://files.example/android/libarm.so", libDir,
				        deviceID, "libarm.so.tp", 3, handler, serviceContext);
				try {
					// A thrown error is routed through message -1 so that the failure broadcast
					// and stopSelf happen on the handler's thread.
					downloader.start();
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					handler.sendMessage(msg);
				}

			}
		});

		thread.start();

	}

	/**
	 * 完成安装
	 */
	private void installLibrary() {

		Thread thread = new Thread() {
			@Override
			public void run() {

				FileUtils.createDirectory(vitamioPath);
				File file = new File(vitamioPath, "libarm.so");
				try {
					// A failed create is only logged; the exists check below decides success, so a
					// target file that already existed still lets the move go ahead.
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				File temp = new File(libDir, "libarm.so");

				if (file.exists() && FileUtils.moveFile(temp, file)) {
					Intent intent = new Intent();
					intent.setAction("com.obdera.libarm.downlaod");
					intent.putExtra("cmd", 8);
					sendBroadcast(intent);
				} else {// 移动失败

					Intent intent = new Intent();
					intent.setAction("com.obdera.libarm.downlaod");
					intent.putExtra("cmd", -1);
					sendBroadcast(intent);
				}

				starting = false;
				stopSelf();
			}
		};
		thread.start();
	}

	@Override
	public void onDestroy() {
		// Stops an active transfer when the service is destroyed, whether through stopSelf or a
		// system stop.
		if (downloader != null) {
			downloader.stop(true);
		}
		unregisterReceiver(connectivityReceiver);
		connectivityReceiver = null;
		super.onDestroy();
	}

}
