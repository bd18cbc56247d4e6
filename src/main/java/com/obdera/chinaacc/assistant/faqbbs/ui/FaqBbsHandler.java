package com.obdera.chinaacc.assistant.faqbbs.ui;

import android.os.Handler;
import android.os.Message;

/**
 * The community page's handler: message -1, sent when the list shows its no-data view, sets the
 * page's title again.
 */
class FaqBbsHandler extends Handler {

	private final FaqBbsListAct page;

	FaqBbsHandler(FaqBbsListAct page) {
		this.page = page;
	}

	@Override
	public void handleMessage(Message msg) {
		// Only -1 is handled; any other message does nothing.
		if (msg.what == -1) {
			page.titleView.setText("问答社区");
		}
	}
}
