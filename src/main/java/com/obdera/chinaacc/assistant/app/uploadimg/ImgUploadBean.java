/*
 * Describes one image to upload: its local file paths, the URLs the server returns, its current
 * upload state and a weakly held listener. UploadRunnable fills in imageUrl and thumbnailUrl, and
 * UploadTask.setStateValue writes the state. The service then passes the bean back to the
 * listener.
 */
package com.obdera.chinaacc.assistant.app.uploadimg;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * 提问图片上传的bean
 * 
 */
public class ImgUploadBean implements Serializable {
	public boolean cancelled = false;

	/**
	 * States as the shown code uses them: the service runs a task only for START_UPLOADING, the
	 * runnable sets WAIT_CONFIRM after the original image's bytes are written, then SUCCESS or
	 * FAIL, and either of those last two recycles the task.
	 */
	public enum UploadState {
		NOT_UPLOAD(0) {
		},
		UPLOADING(1) {
		},

		WAIT_CONFIRM(2) {
		},

		FAIL(3) {
		},

		SUCCESS(4) {
		},
		START_UPLOADING(5) {
		};
		/**
		 * Numeric code stored with each state; the shown code never reads it.
		 */
		private int code;

		private UploadState(int code) {
			this.code = code;
		}
	}

	private String localUrl;
	public String fileName;
	private String localThumbnailUrl;
	private String imageUrl;
	private String thumbnailUrl;
	private String imgId;
	private UploadState state;
	/**
	 * Held weakly so the bean does not keep the listener alive; once the listener is collected
	 * getListener returns null, and UploadService.notifyTaskChanged checks for that.
	 */
	private WeakReference<UploadListener> listenerRef;
	/**
	 * Cleared to null by UploadTask.release when the task goes back to the pool.
	 */
	private UploadTask currTask;

	public ImgUploadBean() {
	}

	/**
	 * @param localUrl
	 *            本地原图地址
	 * @param localThumbnailUrl
	 *            本地缩略图地址
	 * @param state
	 *            上传状态
	 * @param listener
	 *            上传进度监听器
	 */
	public ImgUploadBean(String fileName, String localUrl,
			String localThumbnailUrl, UploadState state, UploadListener listener) {
		super();
		this.fileName = fileName;
		this.localUrl = localUrl;
		this.localThumbnailUrl = localThumbnailUrl;
		// A null listener still gives a valid reference whose get() returns null.
		this.listenerRef = new WeakReference<UploadListener>(listener);
		this.state = state;
	}

	public UploadState getState() {
		return state;
	}

	public void setState(UploadState state) {
		this.state = state;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public UploadListener getListener() {
		return listenerRef.get();
	}

	public void setCurrTask(UploadTask currTask) {
		this.currTask = currTask;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLocalThumbnailUrl() {
		return localThumbnailUrl;
	}

	public void setLocalThumbnailUrl(String localThumbnailUrl) {
		this.localThumbnailUrl = localThumbnailUrl;
	}

	@Override
	public String toString() {
		return "ImgUploadBean [uploadState=" + state + ", localUrl="
				+ localUrl + ", imageUrl=" + imageUrl + ", thumbnailUrl="
				+ thumbnailUrl + ", imgID=" + imgId + ", listenerRef="
				+ listenerRef + ", currTask=" + currTask + "]";
	}

}
