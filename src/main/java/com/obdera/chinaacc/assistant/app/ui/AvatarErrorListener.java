package com.obdera.chinaacc.assistant.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.assistant.R;

/**
 * 头像下载失败：显示默认头像
 */
class AvatarErrorListener implements Response.ErrorListener {

	private final PersonalAct page;

	AvatarErrorListener(PersonalAct page) {
		this.page = page;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		page.userPhoto.setImageResource(R.drawable.deafult_user_icon);
	}
}
