/*
 * Downloads an update APK through the system DownloadManager and offers it for installation.
 * onStart builds a Wi-Fi-only request for the url extra, saved in the public Downloads folder, and
 * skips it when a running download already has the same URI. startDownload enqueues the request
 * and posts an ongoing notification. A content observer on the download provider re-reads the
 * bytes for downloadId and rewrites that notification as a percentage. When a download-complete
 * broadcast arrives, the notification is cancelled, the file URI is resolved, an install screen is
 * launched and the service stops; onDestroy unregisters both listeners.
 */
package com.obdera.frame.jpush.update;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.obdera.R;
import com.obdera.frame.jpush.util.PackageSettingsOpener;

import java.io.File;

public class UpdateDownAppService extends Service {
	private DownloadManager downloadManager;
	private long downloadId;
	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager;
	/**
	 * The name is fixed once per process, so the destination set in onStart and the path rebuilt
	 * in the completion receiver refer to the same file.
	 */
	private static String apkFileName = System.currentTimeMillis() + ".apk";
	private String title;

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// The receiver and the observer are registered in onCreate, so they are in place before
		// any download is enqueued in onStart.
		registerReceiver(downloadCompleteReceiver, intentFilter);
		getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloadObserver);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// With no intent there is no URL to download, so the service stops itself.
		if (null == intent) {
			stopSelf();
		} else {
			title = intent.getStringExtra("title");
			String url = intent.getStringExtra("url");
			downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			Uri resource = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(resource);
			// The download runs only over Wi-Fi and never while roaming.
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
			request.setAllowedOverRoaming(false);

			// The URL's file extension is passed here, for example "apk" for a URL ending in
			// app.apk.
			request.setMimeType(MimeTypeMap.getFileExtensionFromUrl(url));

			// On API 11 and later the system download notification is hidden, because
			// startDownload posts the service's own progress notification.
			if (android.os.Build.VERSION.SDK_INT > 10) {
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
			}
			request.setVisibleInDownloadsUi(true);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkFileName);
			request.setTitle(title);
			// A download of the same URI that is already running gets only a "downloading" toast,
			// and no second request is enqueued.
			if (!isDownloading(resource)) {
				try {
					startDownload(title, request);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "请在[程序管理器]中开启[下载管理器]!", Toast.LENGTH_SHORT).show();
					PackageSettingsOpener.open(getApplicationContext(), "com.android.providers.downloads");
					stopSelf();
				}
			} else {
				Toast.makeText(getApplicationContext(), "正在下载", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onDestroy() {
		if (null != downloadCompleteReceiver) {
			unregisterReceiver(downloadCompleteReceiver);
		}
		if (null != downloadObserver) {
			getContentResolver().unregisterContentObserver(downloadObserver);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service context. Any failure to
	 * launch the installer is only printed.
	 */
	private void installApk(Uri apkPath) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(apkPath, "application/vnd.android.package-archive");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onReceive(Context context, Intent intent) {
			if (null != intent) {
				if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
					// If the broadcast has no id, -1 is used.
					long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
					cancelNotification();
					// On API 11 and later DownloadManager resolves the file's URI. Older builds
					// rebuild the path from the public Downloads folder and apkFileName, which
					// match the destination set in onStart.
					Uri path = android.os.Build.VERSION.SDK_INT > 10 ? downloadManager.getUriForDownloadedFile(id) : Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + apkFileName));
					installApk(path);
					// Stopping the service leads to onDestroy, which unregisters this receiver and
					// the progress observer.
					stopSelf();
				}
			}
		}
	};
	ContentObserver downloadObserver = new ContentObserver(new Handler()) {
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor cur = downloadManager.query(query);
			if (null != cur) {
				if (cur.moveToFirst()) {
					int bytesIdx = cur.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
					int totalIdx = cur.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
					long downloadByte = cur.getLong(bytesIdx);
					long totalByte = cur.getLong(totalIdx);
					// Float division keeps the fraction before it is scaled. For example, 3145728
					// of 12582912 bytes gives 0.25 * 100 = 25.
					int progress = (int) (((float) downloadByte / totalByte) * 100);
					updateProgress(progress);
				}
			}
			cur.close();
		}
	};

	/**
	 * Scans every download whose status is RUNNING and compares its stored URI with the requested
	 * one. The result is true on the first match.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private boolean isDownloading(Uri uri) {
		boolean result = false;
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
		Cursor cursor = downloadManager.query(query);
		if (cursor != null) {
			for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
				if (Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI))).equals(uri)) {
					result = true;
					break;
				}
			}
			cursor.close();
			Log.v("DOWN", String.format("%s is downloading.return %s.", uri.toString(), String.valueOf(result)));
		}
		return result;
	}

	protected void cancelNotification() {
		if (null != notificationManager) {
			// 123123120 is the same notification id used by startDownload and updateProgress, so
			// this removes the progress notification they post.
			notificationManager.cancel(123123120);
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void startDownload(String appName, DownloadManager.Request request) {
		// The id is kept so the progress observer can query this download alone.
		downloadId = downloadManager.enqueue(request);
		notificationBuilder = new NotificationCompat.Builder(this);
		// The notification is marked ongoing, so it stays until cancelNotification runs on
		// completion.
		notificationBuilder.setOngoing(true).setContentTitle(appName).setContentText("正在下载").setSmallIcon(R.drawable.ic_launcher);
		Notification notification = notificationBuilder.getNotification();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(123123120, notification);
	}

	public void updateProgress(int progress) {
		// The observer can fire before startDownload has built the notification, for example for
		// other downloads. In that case nothing is shown.
		if (null == notificationBuilder || null == notificationManager) {
			return;
		}
		notificationBuilder.setContentText(progress + "%");
		notificationManager.notify(123123120, notificationBuilder.getNotification());
	}
}
