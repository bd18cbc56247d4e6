/*
 * Closes the photo-wall add dialog on a tap, by calling dismissTakePhotoDialog on the page and
 * doing nothing else.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.view.View;

/**
 * 照片墙：取消添加
 */
class CancelPhotoClickListener implements View.OnClickListener {

	private final PersonalAct page;

	CancelPhotoClickListener(PersonalAct page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.dismissTakePhotoDialog();
	}
}
