/*
 * On a tap, closes the add dialog first and then asks the page to start the camera.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.view.View;

/**
 * 照片墙：拍照
 */
class TakePhotoClickListener implements View.OnClickListener {

	private final PersonalAct page;

	TakePhotoClickListener(PersonalAct page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.dismissTakePhotoDialog();
		page.launchCamera();
	}
}
