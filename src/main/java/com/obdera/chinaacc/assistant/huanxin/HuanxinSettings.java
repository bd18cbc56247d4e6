/*
 * Chat model for this app that always reports auto-login and chat as enabled, returns a fixed
 * package name, and wipes the ChatStore on logout.
 */
package com.obdera.chinaacc.assistant.huanxin;

import android.content.Context;

import com.obdera.chinaacc.assistant.huanxin.sdk.model.DefaultChatModel;
import com.obdera.chinaacc.assistant.huanxin.store.ChatStore;

public class HuanxinSettings extends DefaultChatModel {


	public HuanxinSettings(Context context) {
		super(context);
	}

	@Override
	public boolean isAutoLoginEnabled(){
		return true;
	}

	@Override
	public boolean isChatEnabled(){
		return true;
	}

	/**
	 * EaseHelper calls this after a successful logout.
	 */
	public void logout(){
		ChatStore.getInstance(context).clear();
	}

	@Override
	public String getAppPackage() {
		return "com.obdera.chinaacc.assistant";
	}

}
