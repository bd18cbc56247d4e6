/*
 * Keeps one LoadingDialog for a caller-supplied context, shows it only when it is not already
 * showing, and dismisses and discards it. HeroAdvanceFragment creates it with new and uses it as a
 * plain helper.
 */
package com.obdera.chinaacc.assistant.app.fragment.base;

import android.app.Activity;
import android.content.Context;

import com.obdera.chinaacc.assistant.app.util.LoadingDialog;

public class MyUtils extends Activity {
	LoadingDialog dialog;

	public void showDialog(Context context, String msg) {
		try {
			if (!this.isFinishing()) {
				// msg is used only when the dialog is first built; dismissDialog nulls it so the
				// next call creates a new one.
				if (dialog == null) {
					dialog = new LoadingDialog(context, msg,
							android.R.style.Theme_Translucent_NoTitleBar);
				}
				if (!this.isFinishing() && !dialog.isShowing()) {
					dialog.show();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 隐藏加载对话框
	 */
	public void dismissDialog() {
		if (!this.isFinishing() && dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

	}

}
