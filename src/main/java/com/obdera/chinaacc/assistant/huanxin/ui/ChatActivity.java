/*
 * Screen for one chat conversation. It reads the peer's chat name, learner id and avatar address
 * from the intent, loads the SDK conversation, and lists all its messages with separate row
 * layouts for sent and received ones. While resumed, it registers as currentInstance and listens
 * for the SDK's new-message broadcast. It refreshes and clears the unread count when a message
 * comes from this peer. Sending builds a text message that carries both sides' ids and avatar
 * addresses as attributes, and every send outcome reloads the list on the UI thread.
 */
package com.obdera.chinaacc.assistant.huanxin.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.huanxin.utils.MessageUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 与一个学员的聊天：消息列表与发送文字
 */
public class ChatActivity extends AppBaseActivity {

	/** 正在显示的聊天页，没有时为 null */
	public static ChatActivity currentInstance;
	/**
	 * The peer's chat account name, taken from the userName extra. It keys the conversation and is
	 * the message receipt.
	 */
	private String chatId;
	/** 对方的学员id，发消息时放在 UID_TO */
	private String learnerId;
	/**
	 * The peer's avatar address. It is sent as URL_TO, or as an empty string when absent.
	 */
	private String headPicUrl;
	private EMConversation conversation;
	/**
	 * A copy of the conversation's messages backing the adapter. refresh rebuilds it in full each
	 * time.
	 */
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private ListView listView;
	private EditText inputText;
	private MessageAdapter adapter;

	public String getChatId() {
		return chatId;
	}

	@Override
	protected void initData() {
		super.initData();
		learnerId = getIntent().getStringExtra("userId");
		chatId = getIntent().getStringExtra("userName");
		headPicUrl = getIntent().getStringExtra("headPicUrl");
		conversation = EMChatManager.getInstance().getConversation(chatId);
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_chat);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.name)).setText(chatId);
		listView = (ListView) findViewById(R.id.list);
		inputText = (EditText) findViewById(R.id.et_sendmessage);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.iv_head_left).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentInstance = this;
		// Reset on every resume so messages already on screen here are not counted as unread.
		conversation.resetUnreadMsgCount();
		refresh();
		// 本会话的新消息由本页显示并记为已读
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority 3 ranks this receiver ahead of lower-priority receivers for the same action.
		filter.setPriority(3);
		registerReceiver(messageReceiver, filter);
	}

	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts from other chats are ignored here. A null from extra simply fails the
			// equals check.
			if (chatId.equals(intent.getStringExtra("from"))) {
				conversation.resetUnreadMsgCount();
				refresh();
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here matches the registration in onResume, so each resume registers once.
		unregisterReceiver(messageReceiver);
		// Cleared only when it still refers to this page, so another chat page's registration is
		// never wiped.
		if (currentInstance == this) {
			currentInstance = null;
		}
	}

	private void refresh() {
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		// Jumps to the last row so the newest message is in view.
		listView.setSelection(messages.size() - 1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_send) {
			sendText(inputText.getText().toString().trim());
		} else if (v.getId() == R.id.iv_head_left) {
			finish();
		}
	}

	private void sendText(String text) {
		// The text is already trimmed, so whitespace-only input sends nothing.
		if (text.length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(chatId);
		message.setAttribute("UID_TO", learnerId);
		message.setAttribute("URL_TO", headPicUrl == null ? "" : headPicUrl);
		message.setAttribute("UID_FROM", PageExtra.getUid());
		// The sender's own avatar address is read from the major field of the local user record
		// for the current uid.
		message.setAttribute("URL_FROM", new LocalDataDao().getUser(PageExtra.getUid()).getMajor());
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						// The list is touched only on the UI thread, hence runOnUiThread. Both
						// success and error refresh it so the message's latest state is shown.
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					public void run() {
						refresh();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// The input is cleared and the list refreshed right away, before the send completes.
		inputText.setText("");
		refresh();
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep recycled rows matched to their layout: 0 for sent and 1 for
			// received. A convertView handed back therefore always has the right layout for its
			// message's direction.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).direct == EMMessage.Direct.SEND ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			if (convertView == null) {
				// Inflation happens only when no recycled view is given. Reuse is correct because
				// getItemViewType splits the rows by direction.
				convertView = LayoutInflater.from(ChatActivity.this).inflate(
						message.direct == EMMessage.Direct.SEND ? R.layout.row_sent_message
								: R.layout.row_received_message, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(
					MessageUtils.getMessageDigest(message, ChatActivity.this));
			return convertView;
		}
	}
}
