/*
 * Shows a paged feed of friends' study entries in a swipe-menu list, where each row offers two
 * canned chat messages and a link to the chat screen. loadNews sends a FriendStudyRequest for a
 * range starting at pageIndex. Its reply reaches the handler callback, which merges new entries
 * into newsItems, moves pageIndex past them, stops the list's refresh state and rebinds the
 * adapter. Pull-to-refresh resets pageIndex to 1, so the first reply replaces the list. Messages
 * go out through the EaseMob chat manager and carry both users' ids and picture URLs as
 * attributes.
 */
package com.obdera.chinaacc.assistant.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.adapter.StudyNewsAdapter;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.entity.CourseSession;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.request.FriendStudyRequest;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.util.ScreenUtils;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.huanxin.ui.ChatActivity;
import com.obdera.chinaacc.assistant.search.callback.ResultCallback;
import com.obdera.chinaacc.assistant.widget.swipemenulistview.SwipeMenu;
import com.obdera.chinaacc.assistant.widget.swipemenulistview.SwipeMenuCreator;
import com.obdera.chinaacc.assistant.widget.swipemenulistview.SwipeMenuItem;
import com.obdera.chinaacc.assistant.widget.swipemenulistview.SwipeMenuListView;
import com.obdera.chinaacc.assistant.widget.xlist.XListView;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.NetworkUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * SimpleName: StudyNewsListAct 
 * Description：学霸圈新闻列表
 */

public class StudyNewsListAct extends AppBaseActivity implements XListView.IXListViewListener {
	private TextView titleView;// 标题
	private ImageView backButton;// 左边按钮
	private SwipeMenuListView newsList;
	private StudyNewsAdapter adapter;
	/**
	 * The signed-in user's picture URL, sent as URL_FROM; it stays empty when the local user can't
	 * be read.
	 */
	private String userPicUrl = "";
	/**
	 * Start position of the next request, one past the number of items held.
	 */
	private int pageIndex = 1;
	/**
	 * Width of each requested range; also the item count above which loading more is enabled.
	 */
	private int pageSize = 9;
	/**
	 * Shared list: the adapter is given this same list, and swipe-menu positions index into it.
	 */
	private List<CourseSession> newsItems = new ArrayList<CourseSession>();
	private ResultCallback handler = new ResultCallback() {
		@Override
		public void onResult(Message msg) {
			switch (msg.what) {
			// Code 0 carries a list in msg.obj; any other code only stops the loading indicators
			// and keeps the list and pageIndex as they were.
			case 0:
				@SuppressWarnings("unchecked")
				List<CourseSession> items = (List<CourseSession>) msg.obj;
				// A first-page result replaces the held items; other pages are merged without
				// duplicates. The next request starts after the number of items already held.
				// For example, 9 items held make pageIndex 10.
				if (pageIndex == 1 && newsItems != null) {
					newsItems.clear();
				}
				mergeItems(items);
				pageIndex = newsItems.size() + 1;
				//加载对话框消失
				dismissLoadingDialog();
				// 停止刷新
                newsList.stopRefresh();
                newsList.stopLoadMore();
                newsList.resetState();
				//更新数据
				refreshAdapter();
				break;
			default:
				dismissLoadingDialog();
				newsList.stopRefresh();
				newsList.stopLoadMore();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// Any failure, such as no local user, leaves userPicUrl as "" and is only logged.
			userPicUrl = new LocalDataDao().getUser(PageExtra.getUid()).getMajor();
		} catch (Exception e) {
			Logger.error(TAG, "get user picture error...");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		setContentView(R.layout.act_study_news_list);
	}

	@Override
	protected void findViews() {
		super.findViews();
	
		titleView = (TextView) findViewById(R.id.tv_head_title);
		backButton = (ImageView) findViewById(R.id.iv_head_left);

		titleView.setText("学霸圈");
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		newsList = (SwipeMenuListView) findViewById(R.id.news_list);
		newsList.setXListViewListener(this);
		
		
		newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
	            newsList.closeMenu();
	        }
	    });
		
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "牛" item
				SwipeMenuItem morenItem = new SwipeMenuItem(context);
				// set item icon
				morenItem.setIcon(R.drawable.studytime_niu_selector);
				// set item width
				morenItem.setWidth(ScreenUtils.dpToPx(context, 70.0F));
				morenItem.setTitle("牛");
				morenItem.setTitleSize(15);
				morenItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(morenItem);

				// create "加油" item
				SwipeMenuItem youliuItem = new SwipeMenuItem(context);
				youliuItem.setIcon(R.drawable.studytime_fight_selector);
				youliuItem.setWidth(ScreenUtils.dpToPx(context, 70.0F));
				youliuItem.setTitle("加油");
				youliuItem.setTitleSize(15);
				youliuItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(youliuItem);

				// create "message" item
				SwipeMenuItem yiyuanfeiItem = new SwipeMenuItem(context);
				yiyuanfeiItem.setIcon(R.drawable.studytime_sendmsg_selector);
				yiyuanfeiItem.setWidth(ScreenUtils.dpToPx(context, 70.0F));
				yiyuanfeiItem.setTitle("发消息");
				yiyuanfeiItem.setTitleSize(15);
				yiyuanfeiItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(yiyuanfeiItem);
				
			}
		};
		// set creator
		newsList.setMenuCreator(creator);
		
		newsList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Nothing is sent unless the chat manager is connected; the row's user name, with
				// spaces removed, is compared with the signed-in name to block chatting with
				// oneself.
				if(!EMChatManager.getInstance().isConnected()){
					com.obdera.lib.widget.ToastUtil.show(StudyNewsListAct.this, "连接聊天服务器异常，请尝试重新登陆账号");
				}else{
					CourseSession file = newsItems.get(position);
					String uname = file.getUserName().replace(" ", "");
					if(uname.equals(PageExtra.getUserName())){
						com.obdera.lib.widget.ToastUtil.show(StudyNewsListAct.this, "不能和自己聊天");
					}else{
						switch (index) {
						case 0:// 发送牛
							sendChatMessage("学霸真牛，赞一个！",file);
							break;
						case 1:// 发送加油								
							sendChatMessage("厉害，一起加油吧！",file);
							break;	
						case 2:// 发送聊天页面
							//创建一个Intent
							Intent intent = new Intent(StudyNewsListAct.this, ChatActivity.class);
							// Chat ids have their spaces stripped, matching the ids that
							// sendChatMessage uses.
							intent.putExtra("userId", file.getUid().replace(" ", ""));
							intent.putExtra("userName", uname);
							intent.putExtra("headPicUrl",file.getHeadPicUrl());
							startActivity(intent);
							break;
						default:
							break;
						}
					}				

				}
				return false;
			}
		});
	
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_head_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void loadData() {
		super.loadData();
		loadNews();
	}

	
	private void refreshAdapter() {
		if (newsItems != null) {
				// Loading more is enabled only with more than pageSize items: 10 items enable it,
				// 9 do not.
				if(newsItems.size() > pageSize){
					newsList.setPullLoadEnable(true);
				}else {
					newsList.setPullLoadEnable(false);
				}
		
		}
			// The adapter is created once, on the first result, and is later given the list again.
			if (adapter == null) {
	            adapter = new StudyNewsAdapter(context, newsItems);
	            newsList.setAdapter(adapter);
	         } else {
	             adapter.setItems(newsItems);
	       }
	}

	/**
	 * Adds new items in order and skips those already held, as judged by CourseSession.equals
	 * through contains.
	 */
	private void mergeItems(List<CourseSession> items) {
		if (newsItems == null) {
			newsItems = new ArrayList<CourseSession>();
		}
		for (CourseSession item : items) {
			if (newsItems.contains(item)) {
				continue;
			}else {
				newsItems.add(item);
			}
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onRefresh() {
		// A refresh restarts from the first page. The old entries are replaced once the first
		// page arrives.
		pageIndex = 1;
		loadNews();
		
	}
	
	public void loadNews() {
		if (NetworkUtils.isConnected(context)) {
			showLoadingMessage("请稍候...");
			// The range is passed as strings from pageIndex to pageIndex + pageSize; for pageIndex
			// 10 that is "10" and "19".
			FriendStudyRequest request = new FriendStudyRequest(
					context,String.valueOf(pageIndex),String.valueOf(pageIndex+pageSize), handler);
			// 请求学霸列表数据
			request.requestFriends();
		}else{		
			ToastUtil.showIconToast(context, R.drawable.alert_icon_warn,
			R.string.please_online_fault);	
			// 停止刷新
			newsList.stopRefresh();
			newsList.stopLoadMore();
			// Offline, the spinners stop and pageIndex is set to the held count, so the next try
			// starts from that position.
			pageIndex = newsItems.size();
		}
	}

	@Override
	public void onLoadMore() {
		loadNews();
	}

	/**
	 * Builds a text message to the row's user, keyed by the user name with spaces removed, and
	 * adds it to the local conversation before sending.
	 */
	private void sendChatMessage(String chatMsg,CourseSession item) {

		try {

			String receiveEaseMobId=item.getUserName().replace(" ", "");
			String receiveStudentId=item.getUid().replace(" ", "");
			String receivePicUrl=item.getHeadPicUrl();
			// 获取到与聊天人的会话对象，参数为接收者的用户名
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(receiveEaseMobId);
			// 创建一个文本消息，content为消息文字内容
			EMMessage message = EMMessage
					.createSendMessage(EMMessage.Type.TXT);
			TextMessageBody body = new TextMessageBody(chatMsg);
			// 设置消息body
			message.addBody(body);
			// 设置接收人
			message.setReceipt(receiveEaseMobId);
			// 设置扩展属性
			message.setAttribute("UID_TO", receiveStudentId);
			// The UID and URL attributes carry the receiver's and the sender's student ids and
			// picture URLs with the message.
			message.setAttribute("URL_TO", receivePicUrl);
			message.setAttribute("UID_FROM", PageExtra.getUid());
			message.setAttribute("URL_FROM", userPicUrl);
			// 把消息加入到此会话对象中
			conversation.addMessage(message);
			// 发送消息
			EMChatManager.getInstance().sendMessage(message,
					new EMCallBack() {// 回调
						@Override
						public void onSuccess() {
							// The callback may run off the main thread, so the Toast is shown there.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(StudyNewsListAct.this,
											"消息发送成功", Toast.LENGTH_SHORT).show();
								}
							});
						}

						@Override
						public void onProgress(int arg0, String arg1) {

						}

						@Override
						public void onError(final int arg0, String arg1) {
							// As in onSuccess, the failure Toast is posted to the UI thread.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(StudyNewsListAct.this,
											"消息发送失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
		} catch (Exception e) {
			// An exception while building or sending the message shows the same failure text as
			// the send callback.
			Toast.makeText(StudyNewsListAct.this, "消息发送失败",
					Toast.LENGTH_SHORT).show();
		}

	}

}
