/*
 * Closes the add dialog, then opens GridImageArrangeActivity with the page's remaining slot count
 * passed as the can_add_image_size extra.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.content.Intent;
import android.view.View;

/**
 * 照片墙：从相册选择，最多选到 8 张
 */
class PickPhotoClickListener implements View.OnClickListener {

	private final PersonalAct page;

	PickPhotoClickListener(PersonalAct page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.dismissTakePhotoDialog();
		page.startActivity(new Intent(page, GridImageArrangeActivity.class)
				.putExtra("can_add_image_size", page.getRemainingSlots()));
	}
}
