/*
 * Binds a list of Faq entries to list rows, recycling each row through a ViewHolder kept in the
 * view's tag; the context must be a FaqListAct. Each row shows answered and unread markers, the
 * logged-in user's name, content split into an optional image and HTML text, a book name and the
 * submit time. Images load asynchronously with shared options and a shared listener. The listener
 * reveals each loaded image and fades it in only the first time its URL completes. Tapping an
 * image opens a zoom screen for that URL.
 */
package com.obdera.chinaacc.assistant.faq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.chinaacc.assistant.faq.model.Faq;
import com.obdera.chinaacc.assistant.faq.ui.FaqImageZoomAct;
import com.obdera.chinaacc.assistant.faq.ui.FaqListAct;
import com.obdera.chinaacc.assistant.faq.util.FaqDateUtils;
import com.obdera.lib.util.StringUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FaqListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Faq> items;
	private FaqListAct listActivity;
	private DisplayImageOptions imageOptions;
	private ImageLoadingListener imageListener;

	public FaqListAdapter(Context context, List<Faq> items) {
		this.context = context;
		// The cast throws at construction if the context is not a FaqListAct.
		this.listActivity = (FaqListAct) context;
		this.items = items;
		this.inflater = LayoutInflater.from(this.context);
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888; images are cached both in
		// memory and on disk.
		this.imageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Config.RGB_565).cacheInMemory().cacheOnDisc()
				.build();
		this.imageListener = new ImageLoadCallback();
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Faq item = items.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_faq_list, null);

			holder = new ViewHolder();

			holder.readIcon = (ImageView) convertView
					.findViewById(R.id.faq_item_is_read);
			holder.username = (TextView) convertView
					.findViewById(R.id.faq_item_username);
			holder.content = (TextView) convertView
					.findViewById(R.id.faq_item_content);
			holder.stateIcon = (ImageView) convertView
					.findViewById(R.id.faq_item_state2);
			holder.createTime = (TextView) convertView
					.findViewById(R.id.faq_item_create_time);
			holder.quoteBookName = (TextView) convertView
					.findViewById(R.id.faq_item_quote_bookname);
			holder.picView = (ImageView) convertView
					.findViewById(R.id.faq_item_pic);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Clears the texts and the unread marker so a recycled row keeps nothing from its
			// previous item; the state icon is set again below on every path.
			resetHolder(holder);
		}

		if (item.getIsAnswer() != null && item.getIsAnswer().equals("1")) {
			holder.stateIcon.setImageResource(R.drawable.img_answer_blue);
			// The unread marker appears only for answered items whose isRead is set and is neither
			// "1" nor "2", e.g. "0"; unanswered items never show it.
			if (item.getIsRead() == null || item.getIsRead().equals("1")
					|| item.getIsRead().equals("2")) {
				holder.readIcon.setVisibility(View.INVISIBLE);
			} else {
				holder.readIcon.setVisibility(View.VISIBLE);
			}
		} else {
			holder.stateIcon.setImageResource(R.drawable.img_question_read);
			holder.readIcon.setVisibility(View.INVISIBLE);
		}
		// The name comes from the current session, not from the item.
		holder.username.setText(PageExtra.getUserName());

		final String[] parts = ViewUtils
				.splitImageContent(item.getFaqContent());
		// Three parts mean the content carries an image: index 1 is used as the image URI and
		// index 2 as the HTML text.
		if (parts != null && parts.length == 3) {
			holder.content.setText(Html.fromHtml(parts[2]));
			ImageLoader.getInstance().displayImage(parts[1], holder.picView, imageOptions,
					imageListener);

			// A new listener is set on each bind, so a recycled row opens the image of its current
			// item.
			holder.picView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openImageZoom(listActivity, parts[1]);
				}
			});
		} else {
			holder.content.setText(Html.fromHtml(item.getFaqContent()));
			// Once hidden, a recycled image view becomes visible again only when a later image
			// load completes in the callback.
			holder.picView.setVisibility(View.GONE);
		}

		// A literal "null" string is treated the same as a missing book name.
		if (!StringUtils.isEmpty(item.getBookName())
				&& !"null".equals(item.getBookName())) {
			holder.quoteBookName.setText(item.getBookName());
		}

		String createDate = FaqDateUtils.formatMinuteString(item
				.getSubmitDate());
		holder.createTime.setText(createDate + " ");
		return convertView;
	}

	public void openImageZoom(Activity activity, String path) {
		Intent intent = new Intent(activity, FaqImageZoomAct.class);
		intent.putExtra("path", path);
		activity.startActivity(intent);
	}

	static class ViewHolder {
		ImageView readIcon, stateIcon;
		TextView username, content, createTime, quoteBookName;
		ImageView picView;
	}

	public void resetHolder(ViewHolder holder) {
		holder.readIcon.setVisibility(View.INVISIBLE);
		holder.username.setText(null);
		holder.content.setText(null);
		holder.createTime.setText(null);
		holder.quoteBookName.setText(null);
	}

	/**
	 * Replaces the list reference and redraws the visible rows.
	 */
	public void setItems(List<Faq> items) {
		this.items = items;
		super.notifyDataSetChanged();
	}

	private static class ImageLoadCallback extends SimpleImageLoadingListener {

		/**
		 * Static, so the first-display record is shared by all adapters and kept for the life of
		 * the process.
		 */
		static final List<String> loadedUrls = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Visibility is restored here because rows without an image set the view to GONE.
				imageView.setVisibility(View.VISIBLE);
				// Animate only the first time an image is shown
				boolean firstDisplay = !loadedUrls.contains(imageUri);
				if (firstDisplay) {
					// Fades in over 1000 ms.
					FadeInBitmapDisplayer.animate(imageView, 1000);
					loadedUrls.add(imageUri);
				}
			}
		}
	}

}
