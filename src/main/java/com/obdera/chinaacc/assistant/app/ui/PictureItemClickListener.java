/*
 * Routes taps on the photo-wall grid. A position below the page's image count opens the zoom
 * viewer at that index, and a later position opens the add dialog.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 照片墙：点已有的图片放大查看，点最后的添加项选择或拍摄图片
 */
class PictureItemClickListener implements AdapterView.OnItemClickListener {

	private final PersonalAct page;

	PictureItemClickListener(PersonalAct page) {
		this.page = page;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < page.getImageCount()) {
			page.startActivity(new Intent(page, GridImageZoomActivity.class)
					.putExtra("current_img_position", position));
		} else if (page.getRemainingSlots() > 0) {
			page.showTakePhotoDialog();
		}
	}
}
