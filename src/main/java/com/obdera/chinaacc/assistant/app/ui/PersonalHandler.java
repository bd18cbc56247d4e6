/*
 * Applies messages posted to the personal page. Code 1 reloads the photo wall. Codes 2 to 4 write
 * the chosen age, sex or region into the page's text views. Any other code is ignored.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.os.Handler;
import android.os.Message;

/**
 * 个人中心的消息：1 刷新照片墙；2、3、4 为年龄、性别、地区选择的结果
 */
class PersonalHandler extends Handler {

	private final PersonalAct page;

	PersonalHandler(PersonalAct page) {
		this.page = page;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			page.refreshImages();
			break;
		case 2:
			// A value of "0" shows the placeholder text, and any other value, null included, is
			// shown through String.valueOf.
			page.ageView.setText("0".equals(msg.obj) ? "保密" : String.valueOf(msg.obj));
			break;
		case 3:
			// "1" and "2" pick the two sex labels, and anything else falls back to the
			// placeholder.
			page.sexView.setText("1".equals(msg.obj) ? "男" : "2".equals(msg.obj) ? "女" : "保密");
			break;
		case 4:
			page.cityView.setText("0".equals(msg.obj) ? "保密"
					: msg.getData().getString("province") + " " + msg.getData().getString("city"));
			break;
		default:
			break;
		}
	}
}
