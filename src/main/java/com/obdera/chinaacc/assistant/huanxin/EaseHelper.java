/*
 * Adapts the shared chat helper to this app. Notification behaviour follows the user's
 * chat-message switch, notification text is built from the sender and a message digest, and
 * tapping a notification opens the conversation history screen. Logout also drops the cached
 * contacts and the local chat store. The base class drives the create* and on* hooks; this class
 * only supplies their results.
 */
package com.obdera.chinaacc.assistant.huanxin;

import android.content.Intent;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.User;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.huanxin.sdk.controller.BaseChatHelper;
import com.obdera.chinaacc.assistant.huanxin.sdk.model.ChatModel;
import com.obdera.chinaacc.assistant.huanxin.ui.ChatAllHistoryActivity;
import com.obdera.chinaacc.assistant.huanxin.utils.MessageUtils;
import com.obdera.lib.widget.ToastUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;

import java.util.Collection;
import java.util.Map;

public class EaseHelper extends BaseChatHelper{

	/**
	 * Contact map stored by setContacts; it is set back to null after a successful logout.
	 */
	private Map<String, User> contacts;

	@Override
	protected void applyNotificationSettings() {
		super.applyNotificationSettings();
		if(UserPrefs.getInstance().isChatMessageSwitch()){
			EMChatManager.getInstance().getChatOptions().setShowNotificationInBackgroud(true);
			EMChatManager.getInstance().getChatOptions().setNoticeBySound(true);
			EMChatManager.getInstance().getChatOptions().setNoticedByVibrate(true);
		}else{
			EMChatManager.getInstance().getChatOptions().setShowNotificationInBackgroud(false);
			EMChatManager.getInstance().getChatOptions().setNoticeBySound(false);
			EMChatManager.getInstance().getChatOptions().setNoticedByVibrate(false);

		}
	}

	@Override
	protected OnMessageNotifyListener createMessageNotifyListener() {

		return new OnMessageNotifyListener(){

			@Override
			public String onNewMessageNotify(EMMessage arg0) {
				// 提示新消息
				String summary = MessageUtils.getMessageDigest(arg0, appContext);
				// Only text messages get the bracket replacement. For example, "hi [ok]" becomes
				// "hi [表情]", while "[a]" and "[abcd]" stay as they are, because the pattern needs
				// two or three characters between the brackets.
				if (arg0.getType() == EMMessage.Type.TXT) {
					// 屏蔽掉了表情
					summary = summary.replaceAll("\\[.{2,3}\\]", "[表情]");
				}
				return arg0.getFrom() + ": " + summary;

			}

			@Override
			public String onLatestMessageNotify(EMMessage arg0, int arg1, int arg2) {
				// With the switch off, this returns null and deletes the message from every
				// conversation, so the message is not kept locally either.
				String latestMessage = null;
				if(UserPrefs.getInstance().isChatMessageSwitch()){
					// 收到消息时显示新消息提示
					latestMessage = arg0.getFrom() + " : " + MessageUtils.getMessageDigest(arg0, appContext);
				}else{
					//删除相关离线消息
					removeMessageFromAllConversations(arg0.getMsgId());
				}

				return latestMessage;
			}

			@Override
			public String onSetNotificationTitle(EMMessage arg0) {
				return null;
			}

			@Override
			public int onSetSmallIcon(EMMessage arg0) {
				return 0;
			}
		};
	}

	@Override
	protected OnNotificationClickListener createNotificationClickListener() {
		return new OnNotificationClickListener(){

			@Override
			public Intent onNotificationClick(EMMessage message) {
				// Every tap opens the history list, whichever message it was for.
				Intent intent = new Intent(appContext, ChatAllHistoryActivity.class);
				return intent;
			}

		};
	}


	@Override
	protected void showConnectConflict() {
		ToastUtil.show(appContext, R.string.chat_connect_conflict);
	}

	@Override
	protected void onSessionReset() {

	}

	@Override
	protected void onInit() {
		super.onInit();
	}

	@Override
	protected ChatModel createSdkHelper() {

		return new HuanxinSettings(appContext);

	}


	public HuanxinSettings getSettings(){
		// The cast holds only while sdkModel is the HuanxinSettings built in createSdkHelper.
		return (HuanxinSettings) sdkModel;
	}

	/**
	 * save contact list
	 *
	 * @param contactList
	 */
	public void setContacts(Map<String, User> contactList) {
		contacts = contactList;
	}


	@Override
	public void logout(final EMCallBack callback) {
		// Wraps the caller's callback, which may be null. On success, local state is cleared
		// before the caller is told; errors and progress are passed through unchanged.
		super.logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				setContacts(null);
				getSettings().logout();
				if(callback != null){
					callback.onSuccess();
				}

			}

			@Override
			public void onError(int code, String message) {
				if(callback != null){
					callback.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if(callback != null){
					callback.onProgress(progress, status);
				}

			}

		});
	}



	/**
	 * 从所有会话中删除该消息
	 * @param msgId
	 */
	private void removeMessageFromAllConversations(String msgId){
		Collection<EMConversation> allConversations = EMChatManager.getInstance().getAllConversations().values();
		// Conversations with no messages are skipped; removeMessage is called on each of the rest,
		// whether or not it holds the id.
		for(EMConversation temp : allConversations){
			if(temp.getAllMessages().size() != 0){
				temp.removeMessage(msgId);
			}
		}
	}

}
