package com.obdera.chinaacc.assistant.app.ui;

import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.assistant.app.uploadimg.ImgUploadBean;
import com.obdera.chinaacc.assistant.app.uploadimg.UploadListener;
import com.obdera.frame.activity.BaseApplication;

/**
 * 头像上传完成后，把新头像的地址保存到用户资料
 */
class AvatarUploadListener implements UploadListener {

	private final PersonalAct page;

	AvatarUploadListener(PersonalAct page) {
		this.page = page;
	}

	@Override
	public void onImageUpdated(final ImgUploadBean bean) {
		if (bean.getState() == ImgUploadBean.UploadState.SUCCESS) {
			page.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					page.imageUrl = bean.getImageUrl();
					BaseApplication.getInstance().addToRequestQueue(new StringRequest(page.buildUpdateUserUrl(),
							page.updateUserListener, page.updateUserErrorListener));
				}
			});
		}
	}
}
