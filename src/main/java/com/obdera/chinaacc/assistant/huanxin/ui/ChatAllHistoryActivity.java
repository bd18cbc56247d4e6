/*
 * Lists every chat conversation that has at least one message, newest last message first, and
 * rebuilds the list on each resume. Tapping a row opens ChatActivity with the peer's chat name,
 * plus the learner id and avatar address read from the attributes of that conversation's last
 * message.
 */
package com.obdera.chinaacc.assistant.huanxin.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.huanxin.adapter.ConversationAdapter;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话列表：每个会话的最后一条消息、时间和未读数
 */
public class ChatAllHistoryActivity extends AppBaseActivity {

	private ListView listView;
	private final List<EMConversation> conversations = new ArrayList<EMConversation>();
	private ConversationAdapter adapter;

	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_conversation_history);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_head_title)).setText("聊天记录");
		findViewById(R.id.iv_head_left).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list);
		adapter = new ConversationAdapter(this, R.layout.row_chat_history, conversations);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMConversation conversation = adapter.getItem(position);
				Intent intent = new Intent(ChatAllHistoryActivity.this, ChatActivity.class);
				intent.putExtra("userName", conversation.getUserName());
				// 对方的学员id和头像取自消息的扩展属性：自己发出的取 _TO，否则取 _FROM
				EMMessage last = conversation.getLastMessage();
				// If this user sent the last message, UID_TO and URL_TO hold the peer; if it was
				// received, UID_FROM and URL_FROM do. A missing attribute throws, which leaves
				// that extra and any after it unset, but the chat still opens.
				String side = last.direct == EMMessage.Direct.SEND ? "_TO" : "_FROM";
				try {
					intent.putExtra("userId", last.getStringAttribute("UID" + side));
					intent.putExtra("headPicUrl", last.getStringAttribute("URL" + side));
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	/** 有消息的会话，最新的在前 */
	private void refresh() {
		conversations.clear();
		for (EMConversation c : EMChatManager.getInstance().getAllConversations().values()) {
			// Empty conversations are skipped, so getLastMessage has a message for both the sort
			// and the tap handler.
			if (c.getMsgCount() > 0) {
				conversations.add(c);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				long ta = a.getLastMessage().getMsgTime(), tb = b.getLastMessage().getMsgTime();
				// Sorts by last message time, newest first. Equal times keep their order because
				// Collections.sort is stable. Comparing with ta > tb avoids the overflow a
				// subtraction could cause.
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		});
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_head_left) {
			finish();
		}
	}
}
