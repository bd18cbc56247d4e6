/*
 * Renders FAQ entries: the asker's name, text and optional picture, a type badge, a time, and for
 * answered entries a collapsible answer block with the teacher's name, text and optional picture.
 * Content strings are first un-escaped by replaceHtmlEntities and split by
 * ViewUtils.splitImageContent. The text part is then shown through Html.fromHtml, while pictures
 * go through the Universal Image Loader singleton, with ImageLoadListener fading them in. Which
 * answers are expanded is kept in expandedState by FAQ id, so the state survives row recycling;
 * AnswerToggleListener and bindToggle flip it. Tapping a picture opens FaqImageZoomAct, the avatar
 * opens FriendsInfoAct, and "ask again" goes to the FaqAskListener set by setAskListener.
 */
package com.obdera.chinaacc.assistant.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.ui.FriendsInfoAct;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.chinaacc.assistant.faq.ui.FaqImageZoomAct;
import com.obdera.chinaacc.assistant.search.bean.ScanFaq;
import com.obdera.chinaacc.assistant.search.ui.ScanPointDetailActivity;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ScanFaqAdapter extends BaseAdapter {

	private Context context;
	private List<ScanFaq> items;
	// 动画
	private Animation closeAnimation, openAnimation;
	/**
	 * One listener instance serves every image request of this adapter, and its URL history is
	 * static, so that history is shared across adapters too.
	 */
	private ImageLoadingListener loadingListener;
	/**
	 * RGB_565 uses two bytes per pixel instead of four. Memory and disc caching are both on, so
	 * scrolling back reuses pictures that were already loaded.
	 */
	private DisplayImageOptions displayOptions;
	/**
	 * Stays null until setAskListener is called. The ask-again click handler calls it directly, so
	 * it must be set before rows are tapped.
	 */
	FaqAskListener askListener;
	private  Activity activity;
	/**
	 * context must be an Activity, because it is cast for openImageZoom; a plain Context throws
	 * ClassCastException here.
	 */
	public ScanFaqAdapter(Context context, List<ScanFaq> items) {
		super();
		this.context = context;
		// Either detail screen, the question's or the point's, opens the picture zoom.
		this.activity =(Activity)context;
		this.items = items;
		// 图片
		displayOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
				.cacheOnDisc().build();
		loadingListener = new ImageLoadListener();
		closeAnimation = AnimationUtils.loadAnimation(this.context,
				R.anim.exam_help_close);
		openAnimation = AnimationUtils.loadAnimation(this.context,
				R.anim.exam_help_show);
		// Starts empty, so every answered item is collapsed until it is toggled.
		expandedState = new HashMap<String, Boolean>();

		resources = context.getResources();
	}

	@Override
	public int getCount() {
		// items must be non-null here. setItems keeps it that way by ignoring null.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the id cannot tell rows apart.
		return 0;
	}

	/**
	 * Maps a FAQ id to true while its answer is expanded. Collapsed ids are removed rather than
	 * set to false, so containsKey plus get is the test used everywhere.
	 */
	public HashMap<String, Boolean> expandedState;
	private Resources resources;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ScanFaqViewHolder holder = null;
		// A new row has its child views looked up once and stored in a ScanFaqViewHolder tag.
		// Recycled rows read them back from the tag.
		if (convertView == null) {
			holder = new ScanFaqViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_scan_faq_list, null);
			holder.typeText = (TextView) convertView
					.findViewById(R.id.item_scan_faq_type);
			holder.askUsername = (TextView) convertView
					.findViewById(R.id.item_scan_faq_ask_username);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.item_scan_faq_answer_photo);
			holder.askContent = (TextView) convertView
					.findViewById(R.id.item_scan_faq_ask_content);
			holder.teacherName = (TextView) convertView
					.findViewById(R.id.item_scan_faq_teacher_name);
			holder.answerContent = (TextView) convertView
					.findViewById(R.id.item_scan_faq_answer_content);
			holder.askAgainText = (TextView) convertView
					.findViewById(R.id.item_scan_faq_again_ask);
			holder.answerLayout = (RelativeLayout) convertView
					.findViewById(R.id.item_scan_faq_answer_ll);
			holder.askPic = (ImageView) convertView
					.findViewById(R.id.item_scan_faq_ask_pic);
			holder.answerPic = (ImageView) convertView
					.findViewById(R.id.item_scan_faq_answer_pic);
			holder.toggleText = (TextView) convertView
					.findViewById(R.id.item_scan_faq_open_close_answerll);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.item_scan_faq_time);
			convertView.setTag(holder);

		} else {
			holder = (ScanFaqViewHolder) convertView.getTag();
		}
		final ScanFaq faq = items.get(position);
		//还原HTML转义字符
		final String content = replaceHtmlEntities(faq.getContent());
		// 正常处理老师的解答内容，找到学生的提问，问题+图片+内容,补充
		holder.askUsername.setText(faq.getUserName());
		final String[] askPics = ViewUtils.splitImageContent(content);
		// A three-element split means the question carries a picture: element 1 is the URL handed
		// to the loader and to the zoom screen, and element 2 is the text. The picture is not made
		// visible here; ImageLoadListener shows it when the bitmap arrives.
		if (askPics != null && askPics.length == 3) {
			holder.askContent.setText(Html.fromHtml(ViewUtils
					.getTextContent(askPics[2])));// 第一个是图片说明，第二个是图片地址，第3个是图片内容
			ImageLoader.getInstance().displayImage(askPics[1], holder.askPic,
					displayOptions, loadingListener);
			holder.askPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openImageZoom(activity, askPics[1]);
				}
			});
		} else {
			holder.askContent.setText(Html.fromHtml(ViewUtils
					.getTextContent(content)));
			// Cancelling stops a load that an earlier row started on this recycled ImageView from
			// landing on this row.
			ImageLoader.getInstance().cancelDisplayTask(holder.askPic);
			holder.askPic.setVisibility(View.GONE);
		}
		//额外的回答时间  是用于显示在老师回答了的情况下
		if (faq.getIsAnswer().equals("1")) {
				//显示老师回答的时间／精华回答时间
			try {
				// The time shows as the first two colon parts of the second space-separated piece
				// when the piece before the first space passes DateUtils.isValidDate; otherwise
				// only that first piece is shown. For example, "X 09:30:12" with a valid X becomes
				// "09:30". A value with no space throws on total[1], and the catch hides the time
				// text.
				if(!StringUtils.isEmpty(faq.getAnswerTime())){
					if(DateUtils.isValidDate(faq.getAnswerTime().split(" ")[0])){
						String[] total = faq.getAnswerTime().split(" ");
						String[] time = total[1].split(":");
						holder.timeText.setText(time[0]+":"+time[1]);
					}else{
						holder.timeText.setText(faq.getAnswerTime().split(" ")[0]);
					}
				}
			} catch (Exception e) {
					holder.timeText.setVisibility(View.GONE);
			}

			holder.toggleText.setVisibility(View.VISIBLE);
			// The expanded look is rebuilt from expandedState on every bind, because a recycled
			// row may still show another FAQ's state.
			if (expandedState.containsKey(faq.getFaqId())
					&& expandedState.get(faq.getFaqId())) {
				holder.answerLayout.setVisibility(View.VISIBLE);
				holder.toggleText.setText("收起展开内容");
				Drawable img = resources.getDrawable(R.drawable.up);
				img.setBounds(0, 0, 20, 20);
				holder.toggleText.setCompoundDrawablesWithIntrinsicBounds(null,
						null, img, null);
			} else {
				holder.answerLayout.setVisibility(View.GONE);
				holder.toggleText.setText("查看全部内容");
				Drawable img = resources.getDrawable(R.drawable.down);
				img.setBounds(0, 0, 20, 20);
				holder.toggleText.setCompoundDrawablesWithIntrinsicBounds(null,
						null, img, null);
			}
			// The toggle text and the answer text both flip the same id's state; each listener
			// holds this row's holder and FAQ id.
			holder.toggleText.setOnClickListener(new AnswerToggleListener(
					context, holder, faq.getFaqId()));
			holder.answerContent.setOnClickListener(new AnswerToggleListener(
					context, holder, faq.getFaqId()));
			holder.teacherName.setText(faq.getAnswererName());
			//还原HTML转义字符
			final String answer = replaceHtmlEntities(faq.getAnswer());
			final String[] answerPics = ViewUtils.splitImageContent(answer);
			// This uses the same three-part split as the question: element 1 is the answer picture
			// URL, opened in the zoom screen on tap, and element 2 is the answer text.
			if (answerPics != null && answerPics.length == 3) {// 正常解析模式，不只是看到文字和图片，需要对html进行解析
				holder.answerContent.setVisibility(View.VISIBLE);
				holder.answerContent.setText(Html
						.fromHtml(ViewUtils.getTextContent(answerPics[2])));
				ImageLoader.getInstance().displayImage(answerPics[1],
						holder.answerPic, displayOptions, loadingListener);
				holder.answerPic.setVisibility(View.VISIBLE);
				holder.answerPic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						openImageZoom(activity, answerPics[1]);
					}
				});
			} else {
				holder.answerContent.setText(Html.fromHtml(ViewUtils
						.getTextContent(answer)));
				// 解析处理后不再显示图片
				holder.answerPic.setVisibility(View.GONE);
			}
		} else {
			// 如果老师没有回复的话，显示全部内容的按钮隐藏
			holder.answerLayout.setVisibility(View.GONE);
			// Unanswered items use createTime with the same formatting rule as the answer time,
			// and they also hide the time text if parsing throws.
			holder.toggleText.setVisibility(View.GONE);
			try {
				if (!StringUtils.isEmpty(faq.getCreateTime())) {
					if(DateUtils.isValidDate(faq.getCreateTime().split(" ")[0])){
						String[] total = faq.getCreateTime().split(" ");
						String[] time = total[1].split(":");
						holder.timeText.setText(time[0]+":"+time[1]);
					}else{
						holder.timeText.setText(faq.getCreateTime().split(" ")[0]);
					}
				}
			}catch (Exception e) {
				holder.timeText.setVisibility(View.GONE);
			}
		}
		// 再次提问处理
		holder.askAgainText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item is looked up at click time by the captured position, so the listener
				// reports whatever item sits there when tapped.
				askListener.onAskClicked(items.get(position));
			}
		});

		// 异步加载图片
		if (!"".equals(faq.getFaqType())) {
			// The value from getFaqType is loaded as the avatar image URL, and it is also passed
			// as "headPicUrl" when the avatar is tapped.
			ImageLoader.getInstance().displayImage(faq.getFaqType(),
					holder.avatar, displayOptions, loadingListener);
		}
		// The layout's current left drawable supplies the size for the badge icon, so the item
		// layout must give typeText a left compound drawable.
		Drawable drawable = holder.typeText.getCompoundDrawables()[0];
		// Status "1" always gets the essence badge, whatever the answer state. Otherwise isAnswer
		// "0" marks a new question, and anything else, including null, marks a regular one.
		if (faq.getFaqStatus() != null && faq.getFaqStatus().equals("1")) {// 精华问题
			holder.typeText.setText("精华答疑");
			Drawable dra = resources.getDrawable(R.drawable.essential);
			dra.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			holder.typeText.setCompoundDrawables(dra, null, null, null);
		} else {
			if (faq.getIsAnswer() != null && faq.getIsAnswer().equals("0")) {// 新提问
				holder.typeText.setText("新提问");
				Drawable dra = resources.getDrawable(R.drawable.new_question);
				dra.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				holder.typeText.setCompoundDrawables(dra, null, null, null);
			} else {// 普通问题
				holder.typeText.setText("答疑询问");
				Drawable dra = resources.getDrawable(R.drawable.nomal_question);
				dra.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				holder.typeText.setCompoundDrawables(dra, null, null, null);
			}
		}

		// 点击头像进入详情
		if (!StringUtils.isEmpty(faq.getFaqType())) {
			ImageLoader.getInstance().displayImage(faq.getFaqType(),
					holder.avatar, displayOptions, loadingListener);
		}
		holder.avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing opens when getUserAvatar is empty; otherwise its value goes to
				// FriendsInfoAct as "uid".
				if (!StringUtils.isEmpty(faq.getUserAvatar())) {
					Intent intent = new Intent(context, FriendsInfoAct.class);
					intent.putExtra("uid", faq.getUserAvatar());
					intent.putExtra("headPicUrl", faq.getFaqType());
					intent.putExtra("userName", faq.getUserName());
					context.startActivity(intent);
				}

			}
		});
		return convertView;
	}

	public void setAskListener(FaqAskListener askListener) {
		this.askListener = askListener;
	}

	public void setItems(List<ScanFaq> items) {
		// A null list is ignored, which keeps the old items and skips the refresh.
		if (items != null) {
			this.items = items;
			this.notifyDataSetChanged();
		}
	}

	public interface FaqAskListener {
		void onAskClicked(ScanFaq beanQuestion);
	}

	/**
	 * Holds one row's child views, found once when the row is inflated and stored as its tag.
	 */
	public static class ScanFaqViewHolder {
		TextView typeText;// 问题状态。精华，新提问
		TextView askUsername;// 问题创建人

		TextView askContent;// 询问
		ImageView avatar, askPic, answerPic;// 答疑老师头像
		TextView teacherName, answerContent, askAgainText, toggleText,
				timeText;
		RelativeLayout answerLayout;
	}

	/**
	 * Flips the expanded state of one FAQ id and updates the given row's answer block and toggle
	 * label to match. It changes the bound row's views directly, without notifyDataSetChanged.
	 */
	class AnswerToggleListener implements OnClickListener {
		ScanFaqViewHolder holder;
		Context context;
		String key;

		public AnswerToggleListener(Context context, ScanFaqViewHolder holder,
				String key) {
			this.holder = holder;
			this.context = context;
			this.key = key;
		}

		@Override
		public void onClick(View v) {
			if (expandedState.containsKey(key) && expandedState.get(key)) {
				holder.answerLayout.setVisibility(View.GONE);
				holder.toggleText.setText("查看全部内容");
				Drawable dra = context.getResources().getDrawable(
						R.drawable.down);
				dra.setBounds(0, 0, 20, 20);
				holder.toggleText.setCompoundDrawablesWithIntrinsicBounds(null,
						null, dra, null);
				// Removing the id instead of storing false keeps the map limited to expanded ids.
				expandedState.remove(key);
			} else {
				holder.answerLayout.setVisibility(View.VISIBLE);
				holder.toggleText.setText("收起展开内容");
				Drawable dra = context.getResources()
						.getDrawable(R.drawable.up);
				dra.setBounds(0, 0, 20, 20);
				holder.toggleText.setCompoundDrawablesWithIntrinsicBounds(null,
						null, dra, null);
				expandedState.put(key, true);
			}

		}

	}

	/**
	 * Reacts to finished image loads: it makes the target view visible and fades it in over 1000
	 * ms the first time a URL completes.
	 */
	private static class ImageLoadListener extends SimpleImageLoadingListener {

		/**
		 * The list is static and synchronized, so one history serves every adapter instance.
		 * Entries are only ever added, so it grows by one for each distinct URL.
		 */
		static final List<String> displayedUrls = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				imageView.setVisibility(View.VISIBLE);
				// A URL already in the list is shown at once without the fade, for example when a
				// row scrolls back in.
				boolean firstDisplay = !displayedUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedUrls.add(imageUri);
				}
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			// A failed picture is never made visible here, so it keeps its earlier visibility.
			super.onLoadingFailed(imageUri, view, failReason);
		}

	}
	
	/**
	 * Replaces &amp; after &lt; and &gt;, so "&amp;lt;" becomes "&lt;" and not "<". Null comes
	 * back as null.
	 */
	public String replaceHtmlEntities(String str){
		String result=str;
		if(str!=null){
			result = result.replace("&lt;", "<");
			result = result.replace("&gt;", ">");
			result = result.replace("&amp;", "&");
			// Any other entity passes through unchanged; getView hands the result to
			// splitImageContent and Html.fromHtml.
			result = result.replace("&times;", "×");
			result = result.replace("&divide;", "÷");
			result = result.replace("&middot;", "·");
		}
		return result;
	}
	
	/**
	 * 打开图片浏览器
	 */
	public void openImageZoom(Activity activity,String path){
		// The picture URL goes to FaqImageZoomAct as the "path" extra.
		Intent intent = new Intent(activity, FaqImageZoomAct.class);
		intent.putExtra("path", path);
		activity.startActivity(intent);
	}

	/**
	 * 绑定答案展开按钮事件
	 */
	public void bindToggle(ScanFaqViewHolder holder,ScanFaq faq){
		// Only answered items (isAnswer "1") get a toggle. The listener fires once right away, so
		// each call flips the current state: a collapsed item is expanded and its id stored as
		// true, and an expanded one is collapsed and its id removed.
		if("1".equals(faq.getIsAnswer())){
			AnswerToggleListener listener = new AnswerToggleListener(context, holder, faq.getFaqId());
			holder.toggleText.setOnClickListener(listener);
			//切换展开状态
			listener.onClick(holder.toggleText);
		}
	}
}
