/*
 * Base for chat SDK setup. init stores the application context, asks the subclass for its
 * ChatModel, initialises the SDK manager, installs the subclass's notification text and click
 * listeners, runs the applyNotificationSettings and onInit hooks, and reports whether chat is
 * enabled. logout signs out of the SDK, lets the subclass reset its session, and reports success
 * to the given callback and then to each registered one.
 */
package com.obdera.chinaacc.assistant.huanxin.sdk.controller;

import android.content.Context;

import com.obdera.chinaacc.assistant.huanxin.sdk.model.ChatModel;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天 SDK 的初始化、通知设置与退出
 */
public abstract class BaseChatHelper {

	protected Context appContext;
	protected ChatModel sdkModel;
	private final List<EMCallBack> callBacks = new ArrayList<EMCallBack>();

	public synchronized boolean init(Context context) {
		appContext = context.getApplicationContext();
		// sdkModel must be set here, before the hooks run and before isChatEnabled is read at the
		// end.
		sdkModel = createSdkHelper();
		EMChatManager.getInstance().init(appContext);
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNotifyText(createMessageNotifyListener());
		options.setOnNotificationClickListener(createNotificationClickListener());
		applyNotificationSettings();
		onInit();
		return sdkModel.isChatEnabled();
	}

	public void addCallBack(EMCallBack callBack) {
		callBacks.add(callBack);
	}

	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		onSessionReset();
		// The given callback must be non-null, since onSuccess is called on it directly.
		callback.onSuccess();
		for (EMCallBack c : callBacks) {
			c.onSuccess();
		}
	}

	protected void applyNotificationSettings() {
	}

	protected void onInit() {
	}

	protected abstract com.easemob.chat.OnMessageNotifyListener createMessageNotifyListener();

	protected abstract com.easemob.chat.OnNotificationClickListener createNotificationClickListener();

	protected abstract void showConnectConflict();

	protected abstract void onSessionReset();

	protected abstract ChatModel createSdkHelper();
}
