/*
 * Routes the progress show and dismiss hooks of the uploader base class to the hosting activity's
 * loading dialog. The activity must be an AppBaseActivity, or the constructor's cast throws.
 */
package com.obdera.chinaacc.assistant.app.request;

import android.app.Activity;

import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.frame.analysis.FeedbackUploader;

/**
 * 回调显示提示dialog
 */
public class AppActivityCallback extends FeedbackUploader{
	AppBaseActivity activity;
	public AppActivityCallback(Activity activity){
		super(activity);
		this.activity = (AppBaseActivity) activity;
	}
	
	@Override
	public void showProgress(String msg) {
		this.activity.showLoadingMessage(msg);
	}

	@Override
	public void dismissProgress() {
		this.activity.dismissLoadingDialog();
	}
	
	
}
