/*
 * An Android service that owns a thread pool and a pool of reusable UploadTask objects. Clients
 * bind, get the service through UploadBinder and call obtainTask with a bean. Each state change a
 * running task reports arrives at notifyTaskChanged. That method calls the bean's listener and, on
 * SUCCESS or FAIL, returns the task to the pool.
 */
package com.obdera.chinaacc.assistant.app.uploadimg;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.obdera.chinaacc.assistant.app.uploadimg.ImgUploadBean.UploadState;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UploadService extends Service {
	private final TimeUnit keepAliveUnit;
	private final int minPoolSize;
	private final int maxPoolSize;
	private int corePoolSize;
	private final Queue<UploadTask> taskPool;
	private final BlockingQueue<Runnable> taskQueue;
	private final ThreadPoolExecutor executor;
	private IBinder binder;

	public UploadService() {
		super();
		//最大线程数
		this.maxPoolSize = 10;
		this.keepAliveUnit = TimeUnit.SECONDS;
		this.minPoolSize = 1;
		//核心线程数
		this.corePoolSize = Runtime.getRuntime().availableProcessors();
		this.taskPool = new LinkedBlockingQueue<UploadTask>();
		this.taskQueue = new LinkedBlockingQueue<Runnable>();
		// minPoolSize is passed as the keep-alive time, so idle threads beyond the core expire
		// after 1 second.
		this.executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
				minPoolSize, keepAliveUnit, taskQueue);
		this.binder = new UploadBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Android提供的Process类，用于设置线程优先级
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed.
		return Service.START_STICKY;
	}

	public UploadTask obtainTask(ImgUploadBean bean) {
		// Reuses a pooled task when one is free, otherwise creates a new one bound to this
		// service.
		UploadTask uploadTask = taskPool.poll();
		if (null == uploadTask) {
			uploadTask = new UploadTask(this);
		}

		uploadTask.setBean(bean);
		// Beans in any other state get a task but are not executed.
		if (uploadTask.getState() == UploadState.START_UPLOADING) {
			executor.execute(uploadTask.getRunnable());

		}
		return uploadTask;
	}

	public void recycleTask(UploadTask task) {
		// release() detaches the bean before the task is pooled, so a reused task never refers to
		// an old bean.
		task.release();
		taskPool.offer(task);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("uploadsvc", "UploadService onBind");
		return binder;
	}

	/**
	 * Called from the worker thread through UploadTask.setStateValue, so the listener runs on that
	 * pool thread.
	 */
	public void notifyTaskChanged(UploadTask task) {
		UploadState state = task.getState();
		ImgUploadBean bean = task.getBean();
		if (bean != null) {
			UploadListener listener = bean.getListener();
			if (listener != null) {
				listener.onImageUpdated(bean);
			}
		}
		// Only SUCCESS and FAIL recycle; WAIT_CONFIRM only notifies.
		if (state == UploadState.SUCCESS || state == UploadState.FAIL) {
			recycleTask(task);
		}
	}

	public class UploadBinder extends Binder {
		/**
		 * Gives bound clients in the same process direct access to this service instance.
		 */
		public UploadService getService() {
			return UploadService.this;
		}
	}
}
