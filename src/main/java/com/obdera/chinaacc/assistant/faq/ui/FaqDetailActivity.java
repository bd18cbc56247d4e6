/*
 * Shows one FAQ taken from the intent extra "faq": the question, an optional quoted item, the
 * earlier question for a follow-up, and the answer, each with an optional image. onCreate finishes
 * without that extra; otherwise showFaq fills the views and markAsRead records the read state. The
 * header's right button opens ScanFaqAskActivity pre-filled from the same Faq, and tapping a
 * loaded image opens FaqImageZoomAct on its URL. showFaq rewrites fields of the Faq in place
 * (decoded text, fallback type "9", old content), so onClick sees those rewritten values.
 */
package com.obdera.chinaacc.assistant.faq.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.chinaacc.assistant.faq.data.FaqDao;
import com.obdera.chinaacc.assistant.faq.model.Faq;
import com.obdera.chinaacc.assistant.faq.prefs.FaqPrefs;
import com.obdera.chinaacc.assistant.faq.util.FaqDateUtils;
import com.obdera.chinaacc.assistant.search.bean.ScanFaq;
import com.obdera.chinaacc.assistant.search.bean.ScanPoint;
import com.obdera.chinaacc.assistant.search.bean.ScanQuestion;
import com.obdera.chinaacc.assistant.search.ui.ScanFaqAskActivity;
import com.obdera.lib.util.StringUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jsoup.Jsoup;

public class FaqDetailActivity extends AppBaseActivity {

	Animation pushInAnim;
	Animation pushOutAnim;

	private ImageView backButton;
	private TextView titleView;
	private TextView rightButton;
	private TextView userNameView;
	private TextView bookNameView;
	private ImageView contentPic;
	private ImageView oldContentPic;
	private ImageView answerPic;
	private TextView contentView;
	private LinearLayout oldContentLayout;
	private TextView oldContentView;
	private LinearLayout quoteLayout;
	private TextView quoteView;
	private TextView readOrExamView;
	private TextView createTimeView;
	private FrameLayout answerLayout;
	private TextView answerTeacherView;
	private TextView answerContentView;
	private TextView answerTimeView;
	private Faq faq;
	private FaqDao faqDao;
	private DisplayImageOptions displayOptions;
	private ImageLoadingListener imageListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// RGB_565 uses two bytes per pixel instead of four and drops transparency. Loaded images
		// are cached both in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory().cacheOnDisc()
				.build();
		imageListener = new ImageLoadListener();
		pushOutAnim = AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_out);
		pushInAnim = AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_in);
		faq = (Faq) getIntent().getSerializableExtra("faq");
		// finish() does not end onCreate, so the else branch is what keeps showFaq and markAsRead
		// from running with a null faq.
		if (faq == null) {
			finish();
		} else {
			// showFaq needs the views from findViews and faqDao from initData to exist already.
			showFaq(faq);
			markAsRead();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		setContentView(R.layout.activity_faq_detail);
	}

	@Override
	protected void initData() {
		super.initData();
		faqDao = new FaqDao(this);
	}

	@Override
	protected void findViews() {
		super.findViews();
		backButton = (ImageView) findViewById(R.id.iv_head_left);
		backButton.setVisibility(View.VISIBLE);
		ViewUtils.expandTouchArea(backButton, 10, 10, 10, 10);
		titleView = (TextView) this.findViewById(R.id.tv_head_title);
		titleView.setText(R.string.faq_answer);
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches getDimension because that call
		// already returns pixels.
		titleView.setTextSize(0, getResources().getDimension(R.dimen.common_title_size));
		rightButton = (TextView) findViewById(R.id.tv_head_right);
		rightButton.setText("求助");
		Drawable drawable = getResources().getDrawable(R.drawable.btn_help_ask);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight()); //设置边界
		// Unlike the WithIntrinsicBounds variant, setCompoundDrawables uses the bounds set just
		// above; without them the icon has zero size.
		rightButton.setCompoundDrawables(drawable, null, null, null);
		rightButton.setCompoundDrawablePadding(10);
		rightButton.setTextColor(getResources().getColor(R.color.scan_tab_text_normal));
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		
		userNameView = (TextView) findViewById(R.id.faq_detail_user_name);
		bookNameView = (TextView) findViewById(R.id.faq_detail_book_name);
		contentView = (TextView) findViewById(R.id.faq_detail_content);
		oldContentLayout = (LinearLayout) findViewById(R.id.faq_detail_old_content_ll);
		oldContentView = (TextView) findViewById(R.id.faq_detail_old_content  );
		quoteLayout = (LinearLayout) findViewById(R.id.faq_detail_quote_ll);
		quoteView = (TextView) findViewById(R.id.faq_detail_quote_content);
		readOrExamView = (TextView) findViewById(R.id.faq_detail_read_or_exam);
		createTimeView = (TextView) findViewById(R.id.faq_detail_create_time);
		answerLayout = (FrameLayout) findViewById(R.id.faq_detail_answer_fl);
		answerTeacherView = (TextView) findViewById(R.id.faq_detail_answer_teacher_name);
		answerContentView = (TextView) findViewById(R.id.faq_detail_answer_content);
		answerTimeView = (TextView) findViewById(R.id.faq_detail_answer_create_time);
		contentPic = (ImageView) findViewById(R.id.faq_detail_content_pic);
		oldContentPic = (ImageView) findViewById(R.id.faq_detail_old_content_pic);
		answerPic = (ImageView) findViewById(R.id.faq_detail_answer_pic);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		backButton.setOnClickListener(this);
		quoteLayout.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		super.loadData();
	}

	@Override
	protected void release() {
		super.release();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Bundle bundle;
		ScanFaq scanFaq;
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_head_left:
			finish();
			break;
		case R.id.tv_head_right:
			bundle = new Bundle();
			scanFaq = new ScanFaq();
			// Maps the stored type to the ask screen's faqType: "7" becomes "1" with the quote as
			// ScanQuestion content, "8" becomes "2" with the quote as the ScanPoint name, "9"
			// becomes "3" and "10" becomes "4". Any other type puts no faqType. showFaq has
			// already turned a quoted FAQ of any other type into "9", so such a FAQ arrives here
			// as "3".
			if("7".equals(faq.getFaqType())){
				bundle.putString("faqType", "1");
				ScanQuestion q = new ScanQuestion();
				q.setContent(faq.getQuoteContent());
				bundle.putSerializable("scanQuestion", q);
			}else if("8".equals(faq.getFaqType())){
				bundle.putString("faqType", "2");
				ScanPoint p = new ScanPoint();
				p.setPointName(faq.getQuoteContent());
				bundle.putSerializable("scanPoint", p);
			}else if("9".equals(faq.getFaqType())){
				bundle.putString("faqType", "3");
			}else if("10".equals(faq.getFaqType())){
				bundle.putString("faqType", "4");
			}
			// The ask screen receives the same book, board and topic ids as this FAQ, whatever its
			// type.
			scanFaq.setBookId(faq.getBookId());
			scanFaq.setBookName(faq.getBookName());
			scanFaq.setBoardId(faq.getBoardId());
			scanFaq.setTopicId(faq.getTopicId());
			
			bundle.putSerializable("scanFaq", scanFaq);
			bundle.putString("askOrAgainAsk", "1");
			intent = new Intent(context, ScanFaqAskActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Decodes a few HTML entities, "&lt;" first and "&amp;" later, so "&amp;lt;" ends up as "<"
	 * rather than "&lt;".
	 */
	public String replaceHtmlEntities(String content){
		String returnValue = content;
		if(returnValue != null){
			// Replacements run left to right, each over the result of the one before. For example,
			// "&amp;lt;" passes the "&lt;" step untouched and becomes "&lt;" at the "&amp;" step,
			// so it stays encoded once.
			returnValue = returnValue.replace("&lt;","<").replace("&gt;",">").replace("&amp;","&").replace("&times;","×").replace("&divide;","÷").replace("&middot;","·");
		}
		return returnValue;
	}

	public void showFaq(Faq faq){
		if(faq != null){
			// The asker is the logged-in user: this screen opens from their own questions (FaqListAct).
			userNameView.setText(PageExtra.getUserName());

			// The literal text "null" is rejected just like an empty name; in either case the view
			// keeps whatever text the layout set.
			if(!StringUtils.isEmpty(faq.getBookName()) && !"null".equals(faq.getBookName())){
				bookNameView.setText(faq.getBookName());
			}

			// Decoding first turns "&lt;p&gt;Hi" into "<p>Hi", which Jsoup's text() then reduces
			// to "Hi" instead of showing the tag. The decoded text is also stored back on faq.
			faq.setFaqContent(replaceHtmlEntities(faq.getFaqContent()));
			// 含图片时拆分为三段：[1] 图片地址，[2] 文字内容
			String[] arr = ViewUtils.splitImageContent(faq.getFaqContent());
			// Only a three-part split counts as having an image; any other result hides the
			// picture and shows the whole content as text.
			if(arr != null && arr.length == 3){
				contentView.setText(Html.fromHtml(Jsoup.parse(arr[2]).text()));
				// ImageLoadListener makes the picture visible only when a bitmap arrives.
				ImageLoader.getInstance().displayImage(arr[1], contentPic, displayOptions,imageListener);
				contentPic.setOnClickListener(new ImageClickListener(context, arr[1]));
			}else{
				contentPic.setVisibility(View.GONE);
				contentView.setText(Html.fromHtml(Jsoup.parse(faq.getFaqContent()).text()));
			}
			if (!"null".equals(faq.getQuoteContent()) && !StringUtils.isEmpty(faq.getQuoteContent())) {
				// If the quote contains "null" anywhere, every occurrence is removed from the
				// displayed text after decoding. For example, "nullChapter 3" shows "Chapter 3",
				// while the stored quote keeps the word.
				if (!StringUtils.isEmpty(faq.getQuoteContent()) && faq.getQuoteContent().contains("null")) {
					faq.setQuoteContent(replaceHtmlEntities(faq.getQuoteContent()));
					quoteView.setText(Jsoup.parse(faq.getQuoteContent()).text().replace("null", ""));
				} else {
					faq.setQuoteContent(replaceHtmlEntities(faq.getQuoteContent()));
					quoteView.setText(Jsoup.parse(faq.getQuoteContent()).text());
				}
				// A quoted FAQ whose type is not "7", "8" or "10" is rewritten to "9" in place and
				// given the same label as "9".
				if ("7".equals(faq.getFaqType())) {
					readOrExamView.setText(R.string.to_quest);
				} else if ("8".equals(faq.getFaqType())) {
					readOrExamView.setText(R.string.to_point);
				} else if ("10".equals(faq.getFaqType())) {
					readOrExamView.setText(R.string.to_course);
				} else {
					faq.setFaqType("9");
					readOrExamView.setText(R.string.to_book);
				}
			} else {
				quoteLayout.setVisibility(View.GONE);
			}

			// The earlier question is shown for a follow-up, meaning isTopic is not "1" but a
			// topic id is present. Stored oldContent is used when it exists; otherwise the topic
			// is looked up locally. If no topic is found, the section is hidden while the empty
			// text still passes through the steps below.
			if (!"1".equals(faq.getIsTopic())
					&& !StringUtils.isEmpty(faq.getTopicId())) {
				oldContentLayout.setVisibility(View.VISIBLE);
				String oldContentData = "";
				if (StringUtils.isEmpty(faq.getOldContent())) {
					Faq topic = faqDao.findTopic(faq.getTopicId());
					if (topic == null) {
						oldContentLayout.setVisibility(View.GONE);
					} else {
						oldContentData = topic.getFaqContent();
						faqDao.update(faq);
					}
				} else {
					oldContentData = faq.getOldContent();
				}

				// Stored back on faq in decoded form, then split for an image the same way as the
				// main content.
				faq.setOldContent(replaceHtmlEntities(oldContentData));
				String[] arrOld = ViewUtils.splitImageContent(faq.getOldContent());
				if(arrOld != null && arrOld.length == 3){
					oldContentView.setText(Html.fromHtml(Jsoup.parse(arrOld[2]).text()));
					ImageLoader.getInstance().displayImage(arrOld[1], oldContentPic, displayOptions,imageListener);
					oldContentPic.setOnClickListener(new ImageClickListener(context, arrOld[1]));
				}else{
					oldContentPic.setVisibility(View.GONE);
					oldContentView.setText(Html.fromHtml(Jsoup.parse(faq.getOldContent()).text()));
				}
			}
			// formatMinuteString gives "" for an empty or unparseable date, leaving only a space
			// in the view. For example, "2014-02-11 22:10:05" shows "2014-02-11 22:10 ".
			String submitDate = FaqDateUtils.formatMinuteString(faq.getSubmitDate());
			createTimeView.setText(submitDate + " ");
			createTimeView.setVisibility(View.VISIBLE);
			// Only isAnswer "1" counts as answered; null or any other value hides the whole answer
			// block.
			if (faq.getIsAnswer() != null && "1".equals(faq.getIsAnswer())) {
				answerTeacherView.setText(faq.getAnswerer());
				faq.setAnswerContent(replaceHtmlEntities(faq.getAnswerContent()));
				String[] arrAnswer = ViewUtils.splitImageContent(faq.getAnswerContent());
				if(arrAnswer != null && arrAnswer.length == 3){
					answerContentView.setText(Html.fromHtml(Jsoup.parse(arrAnswer[2]).text()));
					ImageLoader.getInstance().displayImage(arrAnswer[1], answerPic, displayOptions,imageListener);
					answerPic.setOnClickListener(new ImageClickListener(context, arrAnswer[1]));
				}else{
					answerPic.setVisibility(View.GONE);
					answerContentView.setText(Html.fromHtml(Jsoup.parse(faq.getAnswerContent()).text()));
				}
				answerLayout.setVisibility(View.VISIBLE);
				String answerTime= FaqDateUtils.formatMinuteString(faq.getAnswerDate());
				answerTimeView.setText(answerTime + " ");
			} else {
				answerLayout.setVisibility(View.GONE);
			}
		}
	}


	private void markAsRead() {
		// Unanswered FAQs are never marked. faq is non-null here because onCreate calls this only
		// after its null check.
		if ("1".equals(faq.getIsAnswer())) {
			// An unread answer is set to "2" and the unread counter drops by one; one already
			// read, "1" or "2", leaves the counter alone.
			if (!"1".equals(faq.getIsRead()) && !"2".equals(faq.getIsRead())) {
				faq.setIsRead("2");
				faqDao.update(faq);
				FaqPrefs.decrementCount(getApplicationContext(), null);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Holds the URL of one image; showFaq attaches a new instance each time it shows a picture.
	 */
	class ImageClickListener implements View.OnClickListener {

		Context context;
		FaqDetailActivity activity;
		String imagePath;

		public ImageClickListener(Context context, String imagePath){
			this.context = context;
			// The context passed in must be a FaqDetailActivity, or this cast throws
			// ClassCastException.
			this.activity = (FaqDetailActivity)context;
			this.imagePath = imagePath;
		}

		@Override
		public void onClick(View v) {
			openImageZoom(activity, imagePath);
		}
	}

	public void openImageZoom(Activity activity, String imgPath){
		Intent intent = new Intent(activity, FaqImageZoomAct.class);
		// "path" is the key that FaqImageZoomAct reads in initData.
		intent.putExtra("path", imgPath);
		activity.startActivity(intent);
	}
	private static class ImageLoadListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every listener and outlives the activity. Each URL fades in
		 * only the first time it loads in the process, and entries are never removed.
		 */
		static final List<String> shownImages =  Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Visibility is set only here, so a picture view appears only once a bitmap has
				// loaded; a failed load leaves the view as it was.
				imageView.setVisibility(View.VISIBLE);
				boolean firstDisplay = !shownImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					shownImages.add(imageUri);
				}
			}
		}
	}
}
