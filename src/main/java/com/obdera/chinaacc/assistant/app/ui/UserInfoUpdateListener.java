/*
 * Handles the server reply to saving the new avatar address. When the JSON code is "1", the page's
 * imageUrl is written to the local database and to the user preferences under the current uid.
 */
package com.obdera.chinaacc.assistant.app.ui;

import com.android.volley.Response;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.lib.widget.ToastUtil;

import org.json.JSONObject;

/**
 * 新头像地址保存到服务器后：本地也记下新地址
 */
class UserInfoUpdateListener implements Response.Listener<String> {

	private final PersonalAct page;

	UserInfoUpdateListener(PersonalAct page) {
		this.page = page;
	}

	@Override
	public void onResponse(String response) {
		try {
			if ("1".equals(new JSONObject(response).optString("code"))) {
				new LocalDataDao().updateHeadPicUrl(PageExtra.getUid(), page.imageUrl);
				UserPrefs.getInstance().saveImageUrl(PageExtra.getUid(), page.imageUrl);
				// Returning here skips the failure toast. Any other code, unparsable JSON or
				// exception falls through to it.
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ToastUtil.show(page, "头像保存失败，请重新上传");
	}
}
