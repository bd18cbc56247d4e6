/*
 * Binds a list of FAQ question items to list rows. Each row shows the asker and the question text,
 * with any number of images laid out three per row and an optional voice clip. Answered items also
 * show a teacher reply with at most one image. The list type, set at construction or through
 * setType, picks the row layout and which controls appear; type 12 uses the history layout and a
 * WebView for the question content. Expansion of answered items is kept in expandedStates, keyed
 * by question ID. ExpandClickListener writes it and getView reads it back, so the state survives
 * row recycling. Clicks on images, avatars and the history link start other screens, and clicks on
 * the follow-up link call the AskClickListener given to setListener.
 */
package com.obdera.chinaacc.assistant.faqbbs.adapter;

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
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.util.ToastUtil;
import com.obdera.chinaacc.assistant.app.ui.FriendsInfoAct;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.chinaacc.assistant.app.view.GridItemImageview;
import com.obdera.chinaacc.assistant.faq.ui.FaqImageZoomAct;
import com.obdera.chinaacc.assistant.faqbbs.media.AudioPlayer;
import com.obdera.chinaacc.assistant.faqbbs.model.FaqItem;
import com.obdera.chinaacc.assistant.faqbbs.ui.FaqHistoryListAct;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Faq提问的适配器
 * 
 */
public class FaqAnswerAdapter extends BaseAdapter {
	/** 数据源 **/
	private List<FaqItem> questions;
	/**
	 * Also held, cast to an Activity, in activity; used to inflate rows, load drawables and start
	 * screens.
	 */
	private Context context;
	/** 展开状态的hashMap ，key:问题ID value:展开状态 **/
	public HashMap<String, Boolean> expandedStates;

	/** 显示动画 **/
	private Animation showAnimation;
	/** 收起动画 **/
	private Animation hideAnimation;
	/**
	 * Shared by every image load in this adapter: RGB_565 bitmaps, cached both in memory and on
	 * disk.
	 */
	private DisplayImageOptions displayOptions;
	/**
	 * A single listener instance serves every image request, including avatars, question images
	 * and answer images.
	 */
	private ImageLoadingListener imageLoadListener;
	private Resources resources;
	private int type;// 列表类型，决定使用的布局和各控件是否显示
	/**
	 * Must be set through setListener before any follow-up link is clicked, because the click
	 * handler calls it directly.
	 */
	AskClickListener listener;
	private Activity activity;

	/**
	 * 构造器
	 * 
	 * @param context
	 * @param questions
	 * @param type
	 */
	public FaqAnswerAdapter(Context context, List<FaqItem> questions, int type) {
		super();
		this.context = context;
		// The cast requires context to be an Activity; that activity starts the image zoom screen.
		this.activity = (Activity) context;
		this.questions = questions;
		// Type 12 selects the history row layout with its WebView, 11 hides the follow-up and
		// history links, and 10 shows the history link.
		this.type = type;
		displayOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().cacheOnDisc().build();
		imageLoadListener = new FaqImageLoadListener();
		hideAnimation = AnimationUtils.loadAnimation(context,
				R.anim.exam_help_close);
		showAnimation = AnimationUtils.loadAnimation(context,
				R.anim.exam_help_show);
		expandedStates = new HashMap<String, Boolean>();
		resources = context.getResources();
	}

	/**
	 * 刷新内容
	 * 
	 * @param questions
	 */
	public void setQuestions(List<FaqItem> questions) {
		// A null list is ignored and the current rows stay. The list must also be non-null from
		// construction, because getCount reads its size directly.
		if (questions != null) {
			this.questions = questions;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are just positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Only the non-history layout fills rootView, and only type 12 fills questionWebView
			// below, so which holder fields are set depends on the type at inflation time.
			if (type == 12) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_faq_history, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_scan_faq_list, null);
				holder.rootView = (View) convertView
						.findViewById(R.id.rootView);
			}
			holder.typeLabel = (TextView) convertView
					.findViewById(R.id.item_scan_faq_type);
			holder.askUsername = (TextView) convertView
					.findViewById(R.id.item_scan_faq_ask_username);
			holder.userPhoto = (ImageView) convertView
					.findViewById(R.id.item_scan_faq_answer_photo);
			holder.askContent = (TextView) convertView
					.findViewById(R.id.item_scan_faq_ask_content);
			holder.teacherName = (TextView) convertView
					.findViewById(R.id.item_scan_faq_teacher_name);
			holder.answerContent = (TextView) convertView
					.findViewById(R.id.item_scan_faq_answer_content);
			holder.againAskView = (TextView) convertView
					.findViewById(R.id.item_scan_faq_again_ask);
			holder.answerLayout = (RelativeLayout) convertView
					.findViewById(R.id.item_scan_faq_answer_ll);
			holder.answerPic = (ImageView) convertView
					.findViewById(R.id.item_scan_faq_answer_pic);
			holder.openCloseView = (TextView) convertView
					.findViewById(R.id.item_scan_faq_open_close_answerll);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.item_scan_faq_time);
			holder.showHistoryView = (TextView) convertView
					.findViewById(R.id.item_scan_faq_show_faq_history);
			holder.voiceSecondView = (TextView) convertView
					.findViewById(R.id.tv_voice_second);
			holder.preAskContent = (TextView) convertView
					.findViewById(R.id.pre_ask_content);
			holder.picLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_pic);
			if (type == 12) {
				holder.questionWebView = (WebView) convertView
						.findViewById(R.id.question_content);
			}
			// The holder is stored on the view so a recycled convertView skips all findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final FaqItem item = questions.get(position);
		// The unescaped content is stored on the item on every bind and later feeds the type 12
		// WebView.
		item.setQuestionContext(unescapeHtml(item.getContent()));
		holder.askUsername.setText(item.getUserName());

		// remark为空时先补全该条数据
		if (StringUtils.isEmpty(item.getRemark())) {
			ViewUtils.prepareItem(item);
		}
		// The remark is checked again after prepareItem. When present it is the audio path played
		// from the voice label, and a new listener is attached on each bind.
		if (!StringUtils.isEmpty(item.getRemark())) {
			holder.voiceSecondView.setVisibility(View.VISIBLE);
			VoicePlayClickListener playClickListener = new VoicePlayClickListener(
					position, holder, item.getRemark());
			holder.voiceSecondView.setOnClickListener(playClickListener);
		} else {
			holder.voiceSecondView.setVisibility(View.GONE);
		}

		final ArrayList<String> images = ViewUtils.getImagePaths(item
				.getContent());
		// When the content has images, only the text before the first '<' is used as the question
		// text, so anything after it is not shown as text.
		final String[] contentParts = item.getContent().split("<");
		if (images != null && images.size() > 0) {
			int row = images.size() / 3;
			int line = images.size() % 3;
			if ((row == 0 && line > 0) || (row == 1 && line == 0)) {
				LinearLayout ll = (LinearLayout) LayoutInflater.from(context)
						.inflate(R.layout.add_view_layout, null);
				GridItemImageview picImage = (GridItemImageview) ll
						.findViewById(R.id.item_ask_pic);
				GridItemImageview picImage1 = (GridItemImageview) ll
						.findViewById(R.id.item_ask_pic1);
				GridItemImageview picImage2 = (GridItemImageview) ll
						.findViewById(R.id.item_ask_pic2);

				// Each bind inflates a fresh row, so slots with no image keep whatever
				// add_view_layout gives them.
				if (images.size() == 3) {
					ImageLoader.getInstance().displayImage(images.get(1),
							picImage1, displayOptions, imageLoadListener);
					picImage1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							openImageZoom(activity, images.get(1));
						}
					});
					ImageLoader.getInstance().displayImage(images.get(2),
							picImage2, displayOptions, imageLoadListener);
					picImage2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							openImageZoom(activity, images.get(2));
						}
					});
				} else if (images.size() == 2) {
					ImageLoader.getInstance().displayImage(images.get(1),
							picImage1, displayOptions, imageLoadListener);
					picImage1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							openImageZoom(activity, images.get(1));
						}
					});
				}
				ImageLoader.getInstance().displayImage(images.get(0),
						picImage, displayOptions, imageLoadListener);
				picImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openImageZoom(activity, images.get(0));
					}
				});
				// Old rows left in a recycled view are removed before the new one is added.
				holder.picLayout.removeAllViews();
				holder.picLayout.addView(ll);
				holder.picLayout.setVisibility(View.VISIBLE);
			} else if (row >= 1) {
				holder.picLayout.removeAllViews();
				// Each pass builds one row starting at base. For 5 images, j 0 fills three slots
				// because 5 minus 0 is at least 3. j 1 has base 3 with 2 left and fills two. j 2
				// stops because 6 is not below 5.
				for (int j = 0; j * 3 < images.size(); j++) {
					final int base = j * 3;
					LinearLayout ll = (LinearLayout) LayoutInflater.from(
							context).inflate(R.layout.add_view_layout, null);
					GridItemImageview picImage = (GridItemImageview) ll
							.findViewById(R.id.item_ask_pic);
					GridItemImageview picImage1 = (GridItemImageview) ll
							.findViewById(R.id.item_ask_pic1);
					GridItemImageview picImage2 = (GridItemImageview) ll
							.findViewById(R.id.item_ask_pic2);
					if (images.size() - base >= 3) {
						// Paths are copied into final locals per row, so each click handler opens
						// its own image.
						final String path1 = images.get(base + 1);
						final String path2 = images.get(base + 2);
						ImageLoader.getInstance().displayImage(path1,
								picImage1, displayOptions, imageLoadListener);
						picImage1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								openImageZoom(activity, path1);
							}
						});
						ImageLoader.getInstance().displayImage(path2,
								picImage2, displayOptions, imageLoadListener);
						picImage2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								openImageZoom(activity, path2);
							}
						});
					} else if (images.size() - base == 2) {
						final String path1 = images.get(base + 1);
						ImageLoader.getInstance().displayImage(path1,
								picImage1, displayOptions, imageLoadListener);
						picImage1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								openImageZoom(activity, path1);
							}
						});
					}
					final String path = images.get(base);
					ImageLoader.getInstance().displayImage(path, picImage,
							displayOptions, imageLoadListener);
					picImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							openImageZoom(activity, path);
						}
					});
					holder.picLayout.addView(ll);
					holder.picLayout.setVisibility(View.VISIBLE);
				}
			}
			holder.askContent.setText(Html.fromHtml(ViewUtils
					.getTextContent(contentParts[0])));
		} else {
			holder.askContent.setText(Html.fromHtml(ViewUtils
					.getTextContent(item.getContent())));
			holder.picLayout.setVisibility(View.GONE);
		}

		// Only isAnswer equal to "1" counts as answered, and any other value takes the unanswered
		// branch; isAnswer must be non-null here.
		if (item.getIsAnswer().equals("1")) {
			try {
				// The answer time shows as hours and minutes when its part before the space passes
				// DateUtils.isValidDate, and as that part itself otherwise. A time part 09:30:15
				// gives 09:30. A split lacking the needed part throws, and the time label is
				// hidden.
				if (!StringUtils.isEmpty(item.getCreateTime())) {
					if (DateUtils
							.isValidDate(item.getAnswerTime().split(" ")[0])) {
						String etime[] = item.getAnswerTime().split(" ")[1]
								.split(":");
						holder.timeView.setText(etime[0] + ":" + etime[1]);
					} else {
						holder.timeView.setText(item.getAnswerTime().split(
								" ")[0]);
					}

				}
			} catch (Exception e) {
				holder.timeView.setVisibility(View.GONE);
			}
			// Rows other than history restore the expanded or collapsed look from expandedStates,
			// with the up or down arrow bounded to 20 by 20 pixels.
			if (type != 12) {
				// 获取状态
				if (expandedStates.containsKey(item.getFaqId())
						&& expandedStates.get(item.getFaqId())) {
					holder.answerLayout.setVisibility(View.VISIBLE);
					holder.openCloseView.setText("收起展开内容");
					Drawable drawable = context.getResources().getDrawable(
							R.drawable.up);
					drawable.setBounds(0, 0, 20, 20);
					holder.openCloseView.setCompoundDrawablesWithIntrinsicBounds(
							null, null, drawable, null);
				} else {
					holder.answerLayout.setVisibility(View.GONE);
					holder.openCloseView.setText("查看全部内容");
					Drawable drawable = context.getResources().getDrawable(
							R.drawable.down);
					drawable.setBounds(0, 0, 20, 20);
					holder.openCloseView.setCompoundDrawablesWithIntrinsicBounds(
							null, null, drawable, null);
				}
			}

			// History rows always show the answer and hide the history link; the others show the
			// toggle label, whose state comes from the same map as above.
			if (type == 12) {
				holder.answerLayout.setVisibility(View.VISIBLE);
				holder.showHistoryView.setVisibility(View.GONE);
			} else {
				holder.openCloseView.setVisibility(View.VISIBLE);
				if (expandedStates.containsKey(item.getFaqId())
						&& expandedStates.get(item.getFaqId())) {
					holder.answerLayout.setVisibility(View.VISIBLE);
					holder.openCloseView.setText("收起展开内容");
					Drawable drawable = resources.getDrawable(R.drawable.up);
					drawable.setBounds(0, 0, 20, 20);
					holder.openCloseView.setCompoundDrawablesWithIntrinsicBounds(
							null, null, drawable, null);
				} else {
					holder.answerLayout.setVisibility(View.GONE);
					holder.openCloseView.setText("查看全部内容");
					Drawable drawable = resources.getDrawable(R.drawable.down);
					drawable.setBounds(0, 0, 20, 20);
					holder.openCloseView.setCompoundDrawablesWithIntrinsicBounds(
							null, null, drawable, null);
				}
			}

			if (!StringUtils.isEmpty(item.getAnswerName())) {
				holder.teacherName.setText(item.getAnswerName());
			}
			item.setAnswer(unescapeHtml(item.getAnswer()));
			// When splitImageContent yields three parts, part 1 is loaded as the answer image and
			// part 2 is shown as text. Any other result shows the whole answer as text with no
			// image.
			final String[] answerParts = ViewUtils.splitImageContent(item
					.getAnswer());
			if (answerParts != null && answerParts.length == 3) {
				holder.answerContent.setVisibility(View.VISIBLE);
				holder.answerContent.setText(Html.fromHtml(ViewUtils
						.getTextContent(answerParts[2])));
				// 加载图片
				ImageLoader.getInstance().displayImage(answerParts[1],
						holder.answerPic, displayOptions, imageLoadListener);
				holder.answerPic.setVisibility(View.VISIBLE);
				holder.answerPic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openImageZoom(activity, answerParts[1]);
					}
				});
			} else {
				holder.answerContent.setText(Html.fromHtml(ViewUtils
						.getTextContent(item.getAnswer())));
				holder.answerPic.setVisibility(View.GONE);
			}
		} else {
			// Unanswered rows hide the answer area and the toggle, and show the create time by the
			// same hour-and-minute rule.
			holder.answerLayout.setVisibility(View.GONE);
			holder.openCloseView.setVisibility(View.GONE);
			try {
				if (!StringUtils.isEmpty(item.getCreateTime())) {
					if (DateUtils.isValidDate(item.getCreateTime().split(" ")[0])) {
						String etime[] = item.getCreateTime().split(" ")[1].split(":");
						holder.timeView.setText(etime[0] + ":" + etime[1]);
					} else {
						holder.timeView.setText(item.getCreateTime().split(" ")[0]);
					}

				}
			} catch (Exception e) {
				holder.timeView.setVisibility(View.GONE);
			}

		}

		// 追问的监听
		holder.againAskView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is looked up again by position when clicked, so it comes from the list
				// as it is at click time.
				listener.onAskClick(questions.get(position));
			}
		});

		holder.showHistoryView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network a warning toast is shown instead; otherwise the history screen
				// gets the topic ID and chapter number.
				if (NetworkUtils.isNetworkAvailable(context)) {
					Intent intent = new Intent(context, FaqHistoryListAct.class);
					intent.putExtra("tipicID", item.getTopicId());
					intent.putExtra("chapterNum", item.getChapterNum());
					context.startActivity(intent);
				} else {
					ToastUtil.showIconToast(context,
							R.drawable.alert_icon_warn,
							R.string.please_online_fault);
				}
			}
		});

		// The label's current left drawable only supplies the size; each replacement icon takes
		// its intrinsic width and height. The layout must therefore give the label a left
		// drawable.
		Drawable drawableLeft = holder.typeLabel.getCompoundDrawables()[0];
		// 根据是否精华判断是否是精华问题,
		if (item.getEssential() != null && item.getEssential().equals("true")) {
			holder.typeLabel.setText("精华答疑");
			Drawable drawable = resources.getDrawable(R.drawable.essential);
			drawable.setBounds(0, 0, drawableLeft.getIntrinsicWidth(),
					drawableLeft.getIntrinsicHeight());
			holder.typeLabel.setCompoundDrawables(drawable, null, null, null);
		} else if (item.getIsAnswer() != null && item.getIsAnswer().equals("0")) {
			holder.typeLabel.setText("新提问");
			Drawable drawable = resources.getDrawable(R.drawable.new_question);
			drawable.setBounds(0, 0, drawableLeft.getIntrinsicWidth(),
					drawableLeft.getIntrinsicHeight());
			holder.typeLabel.setCompoundDrawables(drawable, null, null, null);
		} else {
			holder.typeLabel.setText("答疑询问");
			Drawable drawable = resources.getDrawable(R.drawable.nomal_question);
			drawable.setBounds(0, 0, drawableLeft.getIntrinsicWidth(),
					drawableLeft.getIntrinsicHeight());
			holder.typeLabel.setCompoundDrawables(drawable, null, null, null);
		}
		// These type rules run after the bindings above, so for types 10 and 11 they override
		// them.
		if (type == 11) {
			holder.againAskView.setVisibility(View.GONE);
			holder.showHistoryView.setVisibility(View.GONE);
		}
		if (type == 10) {
			holder.showHistoryView.setVisibility(View.VISIBLE);
		}
		if (type == 12) {
			// The WebView shows the question context only when the context is not empty, "ttp" is
			// not found at index 1, and faqFlag is empty or "1".
			int ttpPos = item.getQuestionContext().indexOf("ttp");
			if (!StringUtils.isEmpty(item.getQuestionContext()) &&
					ttpPos != 1 &&
					(StringUtils.isEmpty(item.getFaqFlag()) || item
							.getFaqFlag().equals("1"))) {
				holder.questionWebView.setVisibility(View.VISIBLE);
				// A null base URL and a null history URL load the string directly as HTML in
				// UTF-8.
				holder.questionWebView.loadDataWithBaseURL(null,
						item.getQuestionContext(),
						"text/html", "utf-8", null);
			} else {
				holder.questionWebView.setVisibility(View.GONE);

			}
		}

		if (!StringUtils.isEmpty(item.getIconUrl())) {
			ImageLoader.getInstance().displayImage(item.getIconUrl(),
					holder.userPhoto, displayOptions, imageLoadListener);
		} else {
			// Without an icon URL the default icon is set, so a recycled row does not keep another
			// user's photo.
			holder.userPhoto.setImageResource(R.drawable.deafult_user_icon);
		}
		// The earlier-question text is its part before the first '<'. It is shown only when
		// faqFlag is set and not "1" and that part passes StringUtils.isNumeric. With no
		// preContext, the label keeps the visibility the recycled view had.
		if (!StringUtils.isEmpty(item.getPreContext())) {
			String contentArray[] = item.getPreContext().split("<");
			if (!(StringUtils.isEmpty(item.getFaqFlag())) &&
					!item.getFaqFlag().equals("1") &&
					contentArray[0] != null && StringUtils.isNumeric(contentArray[0])) {
				holder.preAskContent.setVisibility(View.VISIBLE);
				holder.preAskContent.setText(Html.fromHtml(contentArray[0]));
			} else {
				holder.preAskContent.setVisibility(View.GONE);
			}
		}

		holder.userPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Avatar clicks open the user info screen only when the item has a user ID.
				if (!StringUtils.isEmpty(item.getUid())) {
					Intent friendsInfoIntent = new Intent(context, FriendsInfoAct.class);
					friendsInfoIntent.putExtra("uid", item.getUid());
					friendsInfoIntent.putExtra("headPicUrl", item.getIconUrl());
					friendsInfoIntent.putExtra("userName", item.getUserName());
					context.startActivity(friendsInfoIntent);
				}
			}
		});
		return convertView;
	}

	// 展开点击事件---包括展开和收起
	public class ExpandClickListener implements View.OnClickListener {

		ViewHolder holder;
		Context context;
		/**
		 * The question ID used as the key in expandedStates, not a file path.
		 */
		String path;

		/**
		 * @param holder
		 *            item的ViewHolder
		 * @param context
		 *            上下文
		 * @param path
		 *            问题ID
		 */
		public ExpandClickListener(Context context, ViewHolder holder,
                                   String path) {
			this.holder = holder;
			this.context = context;
			this.path = path;
		}

		@Override
		public void onClick(View v) {
			// 若已展开则收起，否则展开
			if (expandedStates.containsKey(path) && expandedStates.get(path)) {
				holder.answerLayout.setVisibility(View.GONE);
				holder.openCloseView.setText("查看全部内容");
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.down);
				drawable.setBounds(0, 0, 20, 20);
				holder.openCloseView.setCompoundDrawablesWithIntrinsicBounds(
						null, null, drawable, null);
				// Collapsing removes the key instead of storing false; getView treats a missing
				// key as collapsed, so both mean the same.
				expandedStates.remove(path);
			} else {
				holder.answerLayout.setVisibility(View.VISIBLE);
				holder.openCloseView.setText("收起展开内容");
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.up);
				drawable.setBounds(0, 0, 20, 20);
				holder.openCloseView.setCompoundDrawablesWithIntrinsicBounds(
						null, null, drawable, null);
				// Only expanded items are kept in the map, so it holds one entry per open row.
				expandedStates.put(path, true);

			}
		}
	}

	/**
	 * 列表项的控件缓存
	 *
	 */
	public static class ViewHolder {
		/**
		 * Set only for layouts other than history.
		 */
		View rootView;
		TextView typeLabel;
		TextView askUsername;
		TextView askContent;
		TextView teacherName;
		TextView answerContent;
		TextView againAskView;
		TextView showHistoryView;
		TextView voiceSecondView;
		TextView preAskContent;
		RelativeLayout answerLayout;
		public TextView openCloseView;
		ImageView userPhoto;
		ImageView answerPic;
		public TextView timeView;
		/**
		 * Set only when the row was inflated for type 12.
		 */
		WebView questionWebView;
		LinearLayout picLayout;
	}

	/**
	 * Fades an image in only the first time its URI finishes loading, tracked in a static list
	 * shared by every adapter instance; later loads of the same URI show at once.
	 */
	private static class FaqImageLoadListener extends SimpleImageLoadingListener {

		/**
		 * Synchronized because loading callbacks share it. Entries are never removed, so it holds
		 * every distinct URI loaded so far.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
			if (loadedImage != null) {
				// The view is cast to ImageView, so this listener may only be passed image views.
				ImageView imageView = (ImageView) view;
				imageView.setVisibility(View.VISIBLE);
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// One-second fade.
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
			// Failure handling is left wholly to the superclass.
			super.onLoadingFailed(imageUri, view, failReason);
		}
	}

	/**
	 * Plays an item's remark audio from its voice label. Each bind creates a new listener and with
	 * it a new AudioPlayer.
	 */
	private class VoicePlayClickListener implements View.OnClickListener {
		private ViewHolder holder;
		private String path;
		private AudioPlayer player;

		public VoicePlayClickListener(int position, ViewHolder holder,
                                      String path) {
			this.holder = holder;
			this.path = path;
			if (player == null) {
				player = new AudioPlayer(context);
			}
		}

		@Override
		public void onClick(View v) {
			player.play(path, holder.voiceSecondView);
		}
	}

	/**
	 * 追问点击监听
	 * 
	 */
	public interface AskClickListener {
		/**
		 * Called with the item at the clicked row's position when its follow-up link is tapped.
		 */
		void onAskClick(FaqItem item);
	}

	/**
	 * adapter中的点击事件监听
	 * 
	 * @param listener
	 *            监听事件
	 */
	public void setListener(AskClickListener listener) {
		this.listener = listener;

	}

	/**
	 * 还原转义的Html字符
	 * 
	 * @param input
	 *            原始文本
	 * @return 还原后的文本
	 */
	public String unescapeHtml(String input) {
		if (input == null)
			return input;

		// Decodes one level only, because &amp; is replaced after &lt; and &gt;. For example,
		// "&amp;lt;" becomes "&lt;", not "<". A null input returns null.
		return input.replace("&lt;", "<").replace("&gt;", ">")
				.replace("&amp;", "&").replace("&times;", "×")
				.replace("&divide;", "÷").replace("&middot;", "·");
	}

	/**
	 * 打开图片浏览器
	 * 
	 * @param activity
	 *            上下文
	 * @param path
	 *            图片路径
	 */
	public void openImageZoom(Activity activity, String path) {
		// The zoom screen receives the image path under the key "path".
		Intent intent = new Intent(activity, FaqImageZoomAct.class);
		intent.putExtra("path", path);
		activity.startActivity(intent);
	}

	public void setType(int type) {
		// Only rows bound after this call read the new type; views already inflated keep their
		// layout and holder fields.
		this.type = type;
	}

	/**
	 * 直接展开收起
	 * @param viewHolder
	 * @param item
	 */
	public void triggerExpand(ViewHolder viewHolder, FaqItem item) {
		// Unanswered items are ignored. For answered ones, a one-off ExpandClickListener toggles
		// the row exactly as a tap would, flipping its entry in expandedStates.
		if ("1".equals(item.getIsAnswer())) {
			ExpandClickListener expandListener =
					new ExpandClickListener(context, viewHolder, item.getFaqId());
			expandListener.onClick(viewHolder.openCloseView);
		}
	}
}
