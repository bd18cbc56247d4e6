/*
 * Runs after the photo wall's image addresses are saved: it logs the returned state at debug level
 * and reloads the photo wall whatever that state is.
 */
package com.obdera.chinaacc.assistant.app.ui;

import com.obdera.chinaacc.assistant.app.request.PicUrlSaveRequest;
import com.obdera.frame.log.Logger;

/**
 * 照片墙图片地址保存到服务器后的回调：刷新照片墙
 */
class PersonalSyncCallback implements PicUrlSaveRequest.PicUrlSaveCallback {

	private final PersonalAct page;

	PersonalSyncCallback(PersonalAct page) {
		this.page = page;
	}

	@Override
	public void onSaveResult(String state) {
		Logger.debug("dmh", "照片墙保存：" + state);
		page.refreshImages();
	}
}
