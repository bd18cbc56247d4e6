/*
 * Base chat settings holding a context, with auto-login off and chat on. Subclasses still supply
 * getAppPackage.
 */
package com.obdera.chinaacc.assistant.huanxin.sdk.model;

import android.content.Context;

/**
 * 默认的聊天设置
 */
public abstract class DefaultChatModel implements ChatModel {

	protected Context context;

	public DefaultChatModel(Context context) {
		this.context = context;
	}

	@Override
	public boolean isAutoLoginEnabled() {
		return false;
	}

	@Override
	public boolean isChatEnabled() {
		return true;
	}
}
