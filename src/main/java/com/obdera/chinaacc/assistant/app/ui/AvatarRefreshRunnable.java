package com.obdera.chinaacc.assistant.app.ui;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageRequest;
import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.util.AvatarCache;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.util.StringUtils;

/**
 * 显示头像：先用缓存，没有时按头像地址下载
 */
class AvatarRefreshRunnable implements Runnable {

	private final PersonalAct page;

	AvatarRefreshRunnable(PersonalAct page) {
		this.page = page;
	}

	@Override
	public void run() {
		Bitmap cached = AvatarCache.getInstance().getBitmap(PageExtra.getUid(), page);
		if (cached != null) {
			page.avatarBitmap = cached;
			page.userPhoto.setImageBitmap(cached);
			return;
		}
		page.userPhoto.setImageResource(R.drawable.deafult_user_icon);
		String url = UserPrefs.getInstance().getImageUrl(PageExtra.getUid());
		if (!StringUtils.isEmpty(url)) {
			BaseApplication.getInstance().addToRequestQueue(new ImageRequest(url, page.avatarListener, 0, 0,
					Bitmap.Config.RGB_565, page.avatarErrorListener));
		}
	}
}
