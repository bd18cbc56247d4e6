/*
 * Links one bean to an UploadRunnable that is created once per task and passes state changes on to
 * the service. Tasks are reused through the service's pool: release clears the bean and obtainTask
 * assigns the next one.
 */
package com.obdera.chinaacc.assistant.app.uploadimg;

import com.obdera.chinaacc.assistant.app.uploadimg.ImgUploadBean.UploadState;

public class UploadTask {

	private UploadRunnable runnable;
	private ImgUploadBean bean;
	private UploadService service;
	// 保存任务线程实例的变量
	private Thread thread;

	public UploadTask(UploadService service) {
		this.service = service;
		// The runnable is built once with the application context and reused on every run of this
		// task.
		this.runnable = new UploadRunnable(this, service.getApplicationContext());
	}

	public void setBean(ImgUploadBean bean) {
		this.bean = bean;
	}

	public UploadState getState() {
		return bean.getState();
	}

	public Runnable getRunnable() {
		return runnable;
	}

	public ImgUploadBean getBean() {
		return bean;
	}

	/**
	 * Also swallows any NullPointerException from the notification chain, including from the
	 * listener.
	 */
	public void setStateValue(UploadState onWait) {
		try {
			bean.setState(onWait);
			service.notifyTaskChanged(this);
		} catch (NullPointerException e) {
			// 当前bean为null，不做处理
		}
	}

	public void setThread(Thread currThread) {
		assignThread(currThread);
	}

	/**
	 * 将当前线程分配给任务
	 * 
	 */
	private void assignThread(Thread currentThread) {

		// Sets this classes thread field to the current thread
		synchronized (this) {

			// The write is guarded by this task's monitor.
			thread = currentThread;
		}
	}

	public void release() {
		// Needs a bean; the service calls this from recycleTask after a terminal state.
		bean.setCurrTask(null);
		bean = null;
	}

	@Override
	public String toString() {
		return "UploadTask [mUploadRunnable=" + runnable + ", currThread="
				+ thread + "]";
	}
}
