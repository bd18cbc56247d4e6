/*
 * A plain Dialog with no content or behaviour of its own beyond the context it is built with.
 */
package com.obdera.chinaacc.assistant.app.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 学霸向前冲的提示对话框
 */
public class HeroTipDialog extends Dialog {

	public HeroTipDialog(Context context) {
		super(context);
	}
}
