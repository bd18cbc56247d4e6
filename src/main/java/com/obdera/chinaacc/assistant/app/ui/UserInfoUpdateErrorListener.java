/*
 * Shows a toast asking the user to upload again when the Volley request that saves the new avatar
 * address fails.
 */
package com.obdera.chinaacc.assistant.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.lib.widget.ToastUtil;

/**
 * 新头像地址保存失败
 */
class UserInfoUpdateErrorListener implements Response.ErrorListener {

	private final PersonalAct page;

	UserInfoUpdateErrorListener(PersonalAct page) {
		this.page = page;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastUtil.show(page, "头像保存失败，请重新上传");
	}
}
