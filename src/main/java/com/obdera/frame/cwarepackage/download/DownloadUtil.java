/*
 * Chooses where downloads are stored and decides whether the current network and storage permit a
 * download. Path lookup starts with the configured default, then tries a folder at the storage
 * mount root, then the app files directory. Both permission checks honour the wifi-only setting
 * from DownloadConfig: isDownloadAllowed also checks free space and only logs, while
 * checkNetworkForDownload shows toasts.
 */
package com.obdera.frame.cwarepackage.download;

import android.content.Context;
import android.os.Environment;

import com.obdera.R;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.cwarepackage.download.model.DownloadConfig;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.EnvUtils;
import com.obdera.lib.util.FileUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StorageUtils;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.ToastUtil;

import java.io.File;
import java.util.Properties;

public class DownloadUtil {
	private static final String TAG = DownloadUtil.class.getName();

	/**
	 * 得到默认的下载路径，文件夹名取自配置中的 downloadpath
	 * 
	 * @return String 文件的路径
	 */
	public static String getDefaultDownloadPath() {
		String path = "";
		Properties prop = AppConfig.getInstance().getProperties();
		// 如果sdcard也就是外部存储可用的话
		if (StorageUtils.isSdcardAvailable()) {
			// 得到下载文件夹
			String downloadPath = prop.getProperty("downloadpath");
			// A candidate under the external storage root, named by the downloadpath property, is
			// built only when the sdcard is available. DownloadConfig then decides the final path,
			// which is created before it is returned.
			path = Environment.getExternalStorageDirectory().getPath() + File.separator + downloadPath;
		}

		String defaultPath = DownloadConfig.getInstance().getDownloadPath(path);
		// 创建路径
		FileUtils.createDir(defaultPath);
		return defaultPath;
	}

	/**
	 * 获取可用下载路径 <br>
	 * <b>默认路径有可用空间时返回该值</b> <br>
	 * 否则依次尝试 存储设备根目录/downloadpath 和 Android/data/包名/files，可用返回该路径<br>
	 * 都不可用返回null
	 * 
	 * @param context
	 * @return path 返回可用下载路径
	 */
	public static String getAvailableDownloadPath(Context context) {
		String path = null;
		path = getDefaultDownloadPath();
		// The default path is kept whenever it has space. Otherwise each fallback is created and
		// returned only if the directory then exists. The result is null when the mount path is
		// empty or when no fallback could be created.
		if (!StorageUtils.hasAvailableSpace(path)) {
			Logger.info(TAG, "getAvalilableDownloadPath中设置的路径下没有可用空间");
			path = null;
			String mount1 = StorageUtils.getMountPath();
			if (StringUtils.isNotEmpty(mount1)) {
				// 直接在存储设备根目录设定downloadpath文件夹
				Properties prop = AppConfig.getInstance().getProperties();
				path = mount1 + File.separator + prop.getProperty("downloadpath");
				FileUtils.createDir(path);
				if (new File(path).exists()) {
					return path;
				}
				path = null;
				// Android/data/包名/files
				if (EnvUtils.supportsAppFilesDir()) {
					// The app files folder is built from the package name, so it needs both
					// platform support and a non-null context.
					if (context != null) {
						path = mount1 + File.separator + "Android/data/" + context.getPackageName() + "/files";
						FileUtils.createDir(path);
						File dir = new File(path);
						if (dir.exists()) {
							return path;
						}
						path = null;
					}
				}
			}
		}
		return path;
	}

	/**
	 * 检测网络和空间
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isDownloadAllowed(Context context, String savePath) {
		boolean allow = false;
		// Checks run in order. No network, or a non-wifi connection while wifi-only is set,
		// refuses before free space at savePath is examined, and only the log records the reason.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			Logger.info(TAG, "checkAvalilableDownload中网络不可用");
		} else if (!NetworkUtils.isWifi(context) && DownloadConfig.getInstance().isWifiOnly()) {
			Logger.info(TAG, "checkAvalilableDownload中网络设置不对");
		} else {
			if (StorageUtils.hasAvailableSpace(savePath)) {
				allow = true;
			}
		}
		return allow;
	}

	public static boolean checkNetworkForDownload(Context context) {
		boolean allow = false;
		// Applies the same network rules as isDownloadAllowed, but a toast tells the user why, and
		// storage is not checked.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			ToastUtil.showToast(context, R.string.no_internet);
			Logger.info(TAG, "checkAvalilableDownloadByNetwork中网络不可用");
		} else if (!NetworkUtils.isWifi(context) && DownloadConfig.getInstance().isWifiOnly()) {
			ToastUtil.showToast(context, R.string.global_please_use_wifi);
			Logger.info(TAG, "checkAvalilableDownloadByNetwork中网络设置不对");
		} else {
			allow = true;
		}
		return allow;
	}

}
