package com.obdera.chinaacc.assistant.app.ui;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.util.AvatarCache;

/**
 * 下载到的头像：缓存并显示
 */
class AvatarBitmapListener implements Response.Listener<Bitmap> {

	private final PersonalAct page;

	AvatarBitmapListener(PersonalAct page) {
		this.page = page;
	}

	@Override
	public void onResponse(Bitmap bitmap) {
		if (bitmap != null) {
			AvatarCache.getInstance().saveBitmap(PageExtra.getUid(), bitmap, page);
			page.avatarBitmap = bitmap;
			page.userPhoto.setImageBitmap(bitmap);
		}
	}
}
