/*
 * Shows a full-screen popup, animated from the bottom, with two WeChat share targets and a cancel
 * button. Callers set the note, hours and minutes, then call showPopup with a learned flag.
 * Tapping a share target checks the network, builds a text message, sends it through the WeChat
 * SDK to a chat or to the timeline, and then dismisses. After each share attempt the three text
 * fields are cleared. For a learned share by a logged-in user, a score request may also be
 * submitted, based on a local gold task and a request limiter.
 */
package com.obdera.chinaacc.assistant.app.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.dao.LocalDataDao;
import com.obdera.chinaacc.assistant.app.entity.Credits;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.request.AddScoreRequest;
import com.obdera.frame.config.AppConfig;
import com.obdera.frame.request.RequestLimiter;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.widget.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class SharePopup extends PopupWindow implements OnClickListener {
	private String weixinAppId;
	private Context context;
	private LocalDataDao chapterStore;
	private View contentView, friendShareView, weixinShareView;
	private Button cancelButton;

	/**
	 * Filled by the setters before showing and read only when learned is true; share resets all
	 * three to "" each time, so they must be set again before the next share.
	 */
	private String note, hours, minutes;
	
	/**
	 * Set by showPopup; it picks the study-report text instead of the app recommendation and gates
	 * the score submission.
	 */
	private boolean learned;

	public SharePopup(Context context) {
		super(context);
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the window size comes from initWindow rather than from the
		// layout root.
		contentView = layoutInflater.inflate(R.layout.share_popup, null);
		setContentView(contentView);
		// bindViews must run before bindListeners, which attaches this popup as click listener to
		// the views bindViews finds.
		initWindow();
		bindViews();
		bindListeners();
	}

	private void initWindow() {
		this.weixinAppId = AppConfig.getInstance().getProperties().getProperty("weixinappid");
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setAnimationStyle(R.style.AnimBottom);
		// An ARGB colour with alpha 0x44 over black, which dims what lies behind the full-screen
		// popup.
		setBackgroundDrawable(new ColorDrawable(0x44000000));
		this.chapterStore = new LocalDataDao();
	}

	private void bindViews() {
		friendShareView = contentView.findViewById(R.id.friend_share);
		weixinShareView = contentView.findViewById(R.id.weixin_share);
		cancelButton = (Button) contentView.findViewById(R.id.cancel_btn);
	}

	private void bindListeners() {
		friendShareView.setOnClickListener(this);
		weixinShareView.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * learned is stored after the window is shown; it is read only on a later click.
	 */
	public void showPopup(boolean learned, View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		this.learned = learned;
	}

	@Override
	public void onClick(View v) {
		// While offline, both share targets show a toast and leave the popup open; only a
		// connected share or cancel dismisses it.
		switch (v.getId()) {
		case R.id.weixin_share:
			if (!NetworkUtils.isConnected(context)) {
				ToastUtil.show(context, "请先连接网络...");
			} else {
				share(SendMessageToWX.Req.WXSceneSession);
				dismiss();
			}
			break;
		case R.id.friend_share:
			if (!NetworkUtils.isConnected(context)) {
				ToastUtil.show(context, "请先连接网络...");
			} else {
				share(SendMessageToWX.Req.WXSceneTimeline);
				dismiss();
			}
			break;
		case R.id.cancel_btn:
			dismiss();
			break;
		}
	}

	private void share(int scene) {
		String content;
		if (learned) {
			// The hour part is left out when it is empty or zero
			String hourPart = TextUtils.isEmpty(hours) || "0".equals(hours.trim()) ? "" : hours + "小时";
			// With hours "2" and minutes "30" the text reads 2小时30分钟; with hours "0" it reads
			// 30分钟.
			String minutePart = minutes;
			content = "我今天学习了" + hourPart + minutePart + "分钟，学习从来无捷径，循序渐进登高峰！"
					+ "\n" + note;
			
		} else {
			// The share URL comes from the app's util AppConfig, not from the frame AppConfig that
			// supplies the WeChat app id.
			content = "推荐一个教材考试学习的神器，名师授课、精华答疑，随学随查，超级好用，你也赶紧试试吧。"
					+ "\n" + com.obdera.chinaacc.assistant.app.util.AppConfig.getShareUrl();
		}
		if (scene == SendMessageToWX.Req.WXSceneSession) {
			IWXAPI api = WXAPIFactory.createWXAPI(context, weixinAppId);
			// The app is registered with the configured id before each send; if WeChat is not
			// installed, only a toast is shown.
			if (api.isWXAppInstalled()) {
				api.registerApp(weixinAppId);
				WXTextObject textObj = new WXTextObject();
				textObj.text = content;
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = textObj;
				msg.description = content;
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// Tags the request with "text" followed by the current time in milliseconds.
				req.transaction = makeTransactionId("text");
				req.message = msg;
				req.scene = scene;
				api.sendReq(req);
				
			} else {
				ToastUtil.show(context, "抱歉，您未安装微信应用，不能分享到微信好友");
			}
		} else if (scene == SendMessageToWX.Req.WXSceneTimeline) {
			IWXAPI api = WXAPIFactory.createWXAPI(context, weixinAppId);
			if (api.isWXAppInstalled()) {
				api.registerApp(weixinAppId);
				WXTextObject wxMediaMessage = new WXTextObject();
				wxMediaMessage.text = content;
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = wxMediaMessage;
				// The timeline message also carries a title; the chat message does not.
				msg.title = "title";
				msg.description = content;
								
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = makeTransactionId("text");
				req.message = msg;
				req.scene = scene;
				api.sendReq(req);
			
			} else {
				ToastUtil.show(context, "抱歉，您未安装微信应用，不能分享到微信朋友圈");
			}
		}
		// Cleared whether or not a message was actually sent.
		note = "";
		hours = "";
		minutes = "";
		
		// This path runs even when WeChat is missing. It needs a login, limiter approval for key
		// uid+"4", a stored gold task "4" and a live connection.
		if (learned) {
			if (PageExtra.isLoggedIn()) {
				String dlKey = PageExtra.getUid() + "4";
				int venus = 1;
				boolean doDl = RequestLimiter.canRequest(venus, dlKey);
				if (doDl) {
					Credits credits = chapterStore.getGoldTask("4");
					if (null != credits && NetworkUtils.isConnected(context)) {
						new AddScoreRequest(context, PageExtra.getUid(),
								PageExtra.getUserName(), dlKey, credits, null)
								.submitScore();
					}
				}
			}
		}
	}
	

	/**
	 * A null type gives only the millisecond count as the id.
	 */
	private String makeTransactionId(String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public void setMinutes(String minutes) {
		this.minutes = minutes;
	}

}
