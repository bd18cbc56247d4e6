package com.obdera.chinaacc.assistant.huanxin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.huanxin.utils.SmileUtils;
import com.obdera.chinaacc.assistant.widget.circle.CircleImageView;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ConversationAdapter extends ArrayAdapter<EMConversation> {

	private Context context;
	private LayoutInflater inflater;
	private List<EMConversation> conversations;
	private List<EMConversation> allConversations;
	private ConversationFilter filter;
	private DisplayImageOptions displayOptions;
	private ImageLoadingListener imageListener;
	public ConversationAdapter(Context context, int textViewResourceId, List<EMConversation> objects) {
		super(context, textViewResourceId, objects);
		conversations = objects;
		this.context = context;
		allConversations = new ArrayList<EMConversation>();
		allConversations.addAll(objects);
		inflater = LayoutInflater.from(context);
		displayOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.deafult_user_icon)
				.showImageOnFail(R.drawable.deafult_user_icon).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
				.cacheOnDisc().build();
		imageListener=new FirstDisplayListener();
	}

	private static class FirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> shownImageUris = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !shownImageUris.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					shownImageUris.add(imageUri);
				}
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_chat_history, parent, false);
		}

		holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.unreadCountView = (TextView) convertView.findViewById(R.id.unread_msg_number);
			holder.messageView = (TextView) convertView.findViewById(R.id.message);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.avatarView = (CircleImageView) convertView.findViewById(R.id.avatar);
			holder.stateView = convertView.findViewById(R.id.msg_state);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.list_item_layout);
			convertView.setTag(holder);
		}
		//获取与此用户/群组的会话
		EMConversation conversation = getItem(position);
		String username = conversation.getUserName();
		EMContact contact = null;
		boolean isGroup = false;
		for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
			if (group.getGroupId().equals(username)) {
				contact = group;
				isGroup = true;
				break;
			}
		}
		if(isGroup){
			//群聊时，设置群聊默认头像
			holder.avatarView.setBackground(context.getResources().getDrawable(R.drawable.group_icon));
			//群聊时，显示群昵称，没有则显示群ID
			holder.nameView.setText((contact.getNick() != null ? contact.getNick() : username));
		}else{
			holder.avatarView.setBackground(context.getResources().getDrawable(R.drawable.deafult_user_icon));
			if(username.equals("item_groups")){
				holder.nameView.setText("群聊");
			}else if(username.equals("item_new_friends")){
				holder.nameView.setText("申请与通知");
			}else{
				holder.nameView.setText(username);
			}
		}


		if (conversation.getUnreadMsgCount() > 0) {
			// 显示与此用户的消息未读数
			if (conversation.getUnreadMsgCount() > 99) {
				holder.unreadCountView.setText("99+");
			} else {
				holder.unreadCountView.setText(String.valueOf(conversation.getUnreadMsgCount()));
			}

			holder.unreadCountView.setVisibility(View.VISIBLE);
		} else {
			holder.unreadCountView.setVisibility(View.INVISIBLE);
		}

		if (conversation.getMsgCount() != 0) {
			//把最后一条消息的内容作为item的message内容
			EMMessage lastMessage = conversation.getLastMessage();
			holder.messageView.setText(SmileUtils.getSmiledText(getContext(), getMessageSummary(lastMessage,getContext())),
					TextView.BufferType.SPANNABLE);
			// 头像地址取自消息的扩展属性：自己发出的取对方(URL_TO)，否则取发送方(URL_FROM)
			String avatar_url="";
			if(PageExtra.getUserName().equals(lastMessage.getFrom())){
				try {
					avatar_url=lastMessage.getStringAttribute("URL_TO");
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}else{
				try {
					avatar_url=lastMessage.getStringAttribute("URL_FROM");
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
			ImageLoader.getInstance().displayImage(avatar_url,
					holder.avatarView, displayOptions, imageListener);

			holder.timeView.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
			if (lastMessage.direct == EMMessage.Direct.SEND && lastMessage.status == EMMessage.Status.FAIL) {
				holder.stateView.setVisibility(View.VISIBLE);
			} else {
				holder.stateView.setVisibility(View.GONE);
			}
		}


		return convertView;
	}

	private String getMessageSummary(EMMessage message,Context context){

		String ctrlMessage = "";
		switch (message.getType()) {
		case LOCATION:
			ctrlMessage = message.direct == EMMessage.Direct.RECEIVE ? String.format(
					getResourceString(context, R.string.location_recv),
					message.getFrom()) : getResourceString(context,
							R.string.location_prefix);
			break;
		case IMAGE:
			ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
			ctrlMessage = getResourceString(context, R.string.picture)
					+ imageBody.getFileName();
			break;
		case VOICE:
			ctrlMessage = getResourceString(context, R.string.voice);
			break;
		case VIDEO:
			ctrlMessage = getResourceString(context, R.string.video);
			break;
		case TXT:
			if (message.getBooleanAttribute("is_voice_call", false)){
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				ctrlMessage = getResourceString(context, R.string.voice_call) + txtBody.getMessage();
			}else{
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				ctrlMessage = txtBody.getMessage();

			}

			break;
		case FILE:
			ctrlMessage = getResourceString(context, R.string.file);
			break;
		default:
			System.err.println("error, unknow type");
			return "";
		}
		return ctrlMessage;
	}
	String getResourceString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ConversationFilter(conversations);
		}
		return filter;
	}

	private static class ViewHolder
	{
		TextView nameView;
		TextView unreadCountView;
		TextView messageView;
		TextView timeView;
		CircleImageView avatarView;
		View stateView;
		RelativeLayout itemLayout;
	}

	private class ConversationFilter extends Filter {
		List<EMConversation> mOriginalValues = null;

		public ConversationFilter(List<EMConversation> mList) {
			mOriginalValues = mList;
		}

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			if (mOriginalValues == null) {
				mOriginalValues = new ArrayList<EMConversation>();
			}
			if (prefix == null || prefix.length() == 0) {
				results.values = allConversations;
				results.count = allConversations.size();
			} else {
				String prefixString = prefix.toString();
				final int count = mOriginalValues.size();
				final List<EMConversation> newValues = new ArrayList<EMConversation>();
				for (int i = 0; i < count; i++) {
					final EMConversation value = mOriginalValues.get(i);
					String username = value.getUserName();

					// 群聊按群名称匹配
					EMGroup group = EMGroupManager.getInstance().getGroup(username);
					if (group != null) {
						username = group.getGroupName();
					}

					// First match against the whole ,non-splitted value
					if (username.startsWith(prefixString)) {
						newValues.add(value);
					} else {
						final String[] words = username.split(" ");
						final int wordCount = words.length;

						// Start at index 0, in case the name starts with
						// space(s)
						for (int k = 0; k < wordCount; k++) {
							if (words[k].startsWith(prefixString)) {
								newValues.add(value);
								break;
							}
						}
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			conversations.clear();
			conversations.addAll((List<EMConversation>) results.values);
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}

		}
	}

}
