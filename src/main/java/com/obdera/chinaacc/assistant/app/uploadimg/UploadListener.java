/*
 * Callback that receives the bean whenever its upload state is set.
 */
package com.obdera.chinaacc.assistant.app.uploadimg;

public interface UploadListener {
	public void onImageUpdated(ImgUploadBean bean);
}
