package com.obdera.chinaacc.assistant.faqbbs.ui;

import android.view.View;
import android.view.ViewGroup;

import com.obdera.chinaacc.assistant.app.settings.UserPrefs;

/**
 * A tap on the community page's guide closes it and keeps that it has been seen.
 */
class GuideClickListener implements View.OnClickListener {

	private final FaqBbsListAct page;

	GuideClickListener(FaqBbsListAct page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		((ViewGroup) page.rootView.getParent()).removeView(page.guideLayout);
		page.guideLayout = null;
		// Stored after the view is removed, so a failed removal does not mark the guide as seen.
		UserPrefs.getInstance().setBbsFirstStart(false);
	}
}
