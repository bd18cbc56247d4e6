/*
 * On a tap, detaches the page's guide overlay from the parent of its root view and sets the page's
 * guideView field to null.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * 点击引导层后关闭它
 */
class GuideClickListener implements View.OnClickListener {

	private final PersonalAct page;

	GuideClickListener(PersonalAct page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		((ViewGroup) page.rootView.getParent()).removeView(page.guideView);
		page.guideView = null;
	}
}
