package com.obdera.chinaacc.assistant.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.entity.User;
import com.obdera.chinaacc.assistant.app.ui.CreditsBoxAct;
import com.obdera.chinaacc.assistant.app.ui.ModifyPassWordAct;
import com.obdera.chinaacc.assistant.app.ui.SettingAct;
import com.obdera.chinaacc.assistant.app.ui.UserInfoActivity;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.huanxin.ui.ChatAllHistoryActivity;
import com.obdera.chinaacc.assistant.jpush.status.JPushStatus;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.List;

/**
 * “我”：头像、用户名、金币、个人资料，以及个人资料、金币宝箱、聊天记录、修改密码、设置的入口
 */
@SuppressLint("ValidFragment")
public class PersonalFragment extends Fragment implements View.OnClickListener {

	private Context context;
	private View rootView;
	private TextView userNameView;
	private TextView scoreView;
	private TextView ageView, sexView, cityView;
	private TextView unreadCountView;
	private View settingBadge;

	@SuppressLint("ValidFragment")
	public PersonalFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.act_personal, container, false);
		rootView.findViewById(R.id.back).setVisibility(View.GONE);
		userNameView = (TextView) rootView.findViewById(R.id.user_name);
		scoreView = (TextView) rootView.findViewById(R.id.tv_point);
		ageView = (TextView) rootView.findViewById(R.id.tv_age);
		sexView = (TextView) rootView.findViewById(R.id.tv_sex);
		cityView = (TextView) rootView.findViewById(R.id.tv_city);
		unreadCountView = (TextView) rootView.findViewById(R.id.message_unread_count);
		settingBadge = rootView.findViewById(R.id.setting_has_msg);
		for (int id : new int[] { R.id.rl_score, R.id.ll_message, R.id.rl_psw, R.id.rl_setting, R.id.rl_age,
				R.id.rl_sex, R.id.rl_city }) {
			rootView.findViewById(id).setOnClickListener(this);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		User user = new LocalDataDao().getUser(PageExtra.getMajorId());
		userNameView.setText(user == null ? PageExtra.getBoardId() : user.getQq());
		String coins = new LocalDataDao().getCreditPoint(PageExtra.getMajorId());
		scoreView.setText(coins == null || "".equals(coins) || "null".equals(coins) ? "0" : coins);
		// the profile as the profile screen shows it
		UserPrefs prefs = UserPrefs.getInstance();
		String sex = prefs.getSex(), age = prefs.getAge();
		sexView.setText("男".equals(sex) || "女".equals(sex) ? sex : "保密");
		ageView.setText("".equals(age) || "0".equals(age) ? "保密" : age);
		cityView.setText("".equals(prefs.getProvinceName()) || "".equals(prefs.getCityName()) ? "保密"
				: prefs.getProvinceName() + " " + prefs.getCityName());
		updateSettingBadge();
		updateUnreadCount();
	}

	/** 页面已创建 */
	public boolean beforeInit() {
		return rootView != null;
	}

	public boolean isFragmentVisible() {
		return isVisible();
	}

	/** 第一次进入时的提示：金币入口 */
	public void showGuideView() {
		com.obdera.lib.widget.ToastUtil.show(context, "点击金币可以查看金币宝箱");
	}

	/** 选好的图片交给照片墙上传 */
	public void uploadImages(List<String> paths) {
	}

	/** 重新上传上次未完成的图片 */
	public void retryPendingUploads() {
	}

	/** 有未读推送消息时在设置入口显示红点 */
	public void updateSettingBadge() {
		if (settingBadge != null) {
			settingBadge.setVisibility(JPushStatus.getUnreadCount(context) > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/** 聊天的未读消息数 */
	public void updateUnreadCount() {
		if (unreadCountView == null) {
			return;
		}
		int unread = 0;
		for (EMConversation c : EMChatManager.getInstance().getAllConversations().values()) {
			unread += c.getUnreadMsgCount();
		}
		unreadCountView.setText(String.valueOf(unread));
		unreadCountView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.rl_score:
			target = CreditsBoxAct.class;
			break;
		case R.id.ll_message:
			target = ChatAllHistoryActivity.class;
			break;
		case R.id.rl_psw:
			target = ModifyPassWordAct.class;
			break;
		case R.id.rl_setting:
			target = SettingAct.class;
			break;
		case R.id.rl_age:
		case R.id.rl_sex:
		case R.id.rl_city:
			target = UserInfoActivity.class;
			break;
		default:
			break;
		}
		if (target != null) {
			startActivity(new Intent(context, target));
		}
	}
}
