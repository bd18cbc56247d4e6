/*
 * Holds process-wide static download state shared between DownloadTask, which fills the queue and
 * sets the DAO, and DownloadService. The service's worker thread takes items from the head of the
 * queue, marks each one as current and removes it once its download has been started. The queue is
 * created lazily.
 */
package com.obdera.frame.cwarepackage.download;

import com.obdera.frame.cwarepackage.download.db.DownloadDao;
import com.obdera.frame.cwarepackage.download.model.DownloadIndex;
import com.obdera.frame.cwarepackage.download.model.DownloadItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理静态类
 * 
 */
public class DownloadManager {

	/**
	 * 当前正在下载的任务
	 */
	private static DownloadItem currentItem;

	/**
	 * 任务队列
	 */
	private static ArrayList<DownloadItem> itemQueue;

	/**
	 * 下载数据库
	 */
	private static DownloadDao downloadDao;

	public static DownloadItem getCurrentItem() {
		return currentItem;
	}

	/**
	 * Creates the list on first use, so callers such as the service loop can call size() on the
	 * result without a null check.
	 */
	public static ArrayList<DownloadItem> getItemQueue() {
		if (itemQueue == null) {
			itemQueue = new ArrayList<DownloadItem>();
		}
		return itemQueue;
	}

	public static void setCurrentItem(DownloadItem value) {
		currentItem = value;
	}

	public static void removeFromQueue(DownloadItem item) {
		if (itemQueue != null)
			itemQueue.remove(item);
	}

	/**
	 * 收集下载对象
	 * 
	 * @param cwareId
	 */
	public static void collectTasksByCwareId(List<DownloadIndex> result, String cwareId) {
		// Appends the index of every queued item whose cwareId equals the argument, without
		// checking whether result already holds it; each queued item needs a non-null cwareId.
		if (getItemQueue() != null)
			for (DownloadItem item : getItemQueue()) {
				if (item.getCwareId().equals(cwareId)) {
					result.add(item.getIndex());
				}
			}
	}

	public static void clearQueue() {
		// Clearing the queue also ends the service worker loop after its current pass, since that
		// loop runs only while the queue is non-empty.
		getItemQueue().clear();
	}

	public static DownloadDao getDownloadDao() {
		return downloadDao;
	}

	public static void setDownloadDao(DownloadDao downloadDao) {
		DownloadManager.downloadDao = downloadDao;
	}

}
