/*
 * Shows credit tasks as list rows with a name, type, description, gold reward, picture and status
 * mark. getView binds one Credits per position and loads its picture through the shared
 * ImageLoader, and each URI fades in only on its first load. The status mark depends on both the
 * task's status and the current uid from PageExtra.
 */
package com.obdera.chinaacc.assistant.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.Credits;
import com.obdera.chinaacc.assistant.app.entity.PageExtra;
import com.obdera.chinaacc.assistant.app.settings.UserPrefs;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.frame.log.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CreditsTaskAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Credits> tasks;
	private Context context;
	/**
	 * EXACTLY scales the bitmap to the view's size, and resetViewBeforeLoading clears a recycled
	 * row's old picture before the new one arrives.
	 */
	DisplayImageOptions displayOptions;
	private ImageLoadingListener listener;
	private UserPrefs creditsManager;

	public CreditsTaskAdapter(Context context, List<Credits> tasks) {
		super();
		this.context = context;
		this.tasks = tasks;
		inflater = LayoutInflater.from(context);
		// 加载图片所用的参数
		displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.jfbx_image_1xsyl)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading().build();
		listener = new AnimateFirstDisplayListener();
		creditsManager = UserPrefs.getInstance();
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates the row and caches its six child views in a holder on first use; recycled rows
		// get the holder back from the tag.
		CreditsViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_credits_box, null);
			holder = new CreditsViewHolder();
			holder.taskName = (TextView) convertView
					.findViewById(R.id.task_name);
			holder.taskType = (TextView) convertView
					.findViewById(R.id.task_type);
			holder.taskDesc = (TextView) convertView
					.findViewById(R.id.task_desc);
			holder.taskGoldNumber = (TextView) convertView
					.findViewById(R.id.task_gold_number);
			holder.taskPic = (ImageView) convertView.findViewById(R.id.task_pic);
			holder.taskState = (ImageView) convertView.findViewById(R.id.task_state);
			convertView.setTag(holder);
		} else {
			holder = (CreditsViewHolder) convertView.getTag();
		}
		Credits task = tasks.get(position);
		holder.taskName.setText(task.getName());
		holder.taskType.setText(task.getType());
		holder.taskDesc.setText(task.getDescription());
		// A gold value of 20 reads +20 金币.
		holder.taskGoldNumber.setText("+"+task.getGold() + " 金币");
		Logger.debug("tgx", "ImageUrl::"+task.getImageUrl());
		// Runs on every bind, recycled rows included; the stub image shows until the picture
		// arrives.
		ImageLoader.getInstance().displayImage(task.getImageUrl(),
				holder.taskPic, displayOptions, listener);
		// 满足条件时显示任务状态图标
		if (ViewUtils.isValid(task.getStatus())
				&& PageExtra.getUid().equals(
						task.getMajorId())) {
			// Reached only when ViewUtils.isValid accepts the status and the current uid equals
			// the task's majorId; the call is made on getUid()'s result, so that must not be null.
			holder.taskState.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the mark's space, so rows line up whether or not it
			// shows.
			holder.taskState.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class CreditsViewHolder {
		TextView taskName;
		TextView taskType;
		TextView taskDesc;
		TextView taskGoldNumber;
		ImageView taskPic;
		ImageView taskState;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so each URI fades in only once across all instances while the class stays
		 * loaded.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri,
				View view, Bitmap loadedImage) {
			// Fades in over 1000 ms the first time a non-null bitmap arrives for a URI, then
			// records the URI.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView,
							1000);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
