/*
 * Lists recent study sessions, one row per CourseSession, showing the user's avatar, gender icon,
 * age, name, city, how long they studied and when the entry was updated. Rows use a view holder
 * that attaches itself as the row's tag when it is built, and avatars load through the shared
 * ImageLoader with a fade-in on first display. setItems replaces the list and redraws.
 */
package com.obdera.chinaacc.assistant.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.CourseSession;
import com.obdera.chinaacc.assistant.app.util.ScreenUtils;
import com.obdera.chinaacc.assistant.widget.circle.CircleImageView;
import com.obdera.lib.util.StringUtils;
import com.obdera.chinaacc.assistant.faq.util.FaqDateUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 最新学习 Adapter
 * 
 */
public class StudyNewsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<CourseSession> items;
	private DisplayImageOptions imageOptions;
	private ImageLoadingListener imageListener;

	/**
	 * Building a holder finds the row's subviews and stores the holder as the row's tag, so
	 * getView reads it back with getTag.
	 */
	class ViewHolder {
		public ViewHolder(View convertView) {
			photo = (CircleImageView) convertView.findViewById(R.id.user_photo);
			sex = (ImageView) convertView.findViewById(R.id.user_sex);
			age = (TextView) convertView.findViewById(R.id.user_age);
			nameText = (TextView) convertView.findViewById(R.id.user_name);
			address = (TextView) convertView.findViewById(R.id.user_address);
			studyTime = (TextView) convertView.findViewById(R.id.user_study_time);
			updateTime = (TextView) convertView.findViewById(R.id.update_time);
			convertView.setTag(this);
		}

		CircleImageView photo;
		ImageView sex;
		TextView age;
		TextView nameText;
		TextView address;
		TextView studyTime;
		TextView updateTime;
	}

	public StudyNewsAdapter(Context context, List<CourseSession> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		// Avatars fall back to the default user icon while loading, on failure and for empty URIs;
		// they are decoded as RGB_565 and cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.deafult_user_icon).showImageOnFail(R.drawable.deafult_user_icon).showImageForEmptyUri(R.drawable.deafult_user_icon)
				.bitmapConfig(Config.RGB_565).cacheInMemory().cacheOnDisc().build();
		imageListener = new FadeInDisplayListener();
	}

	@Override
	public int getCount() {
		// A null list yields an empty view.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_study_news, null);
			// The new holder is not kept in a variable; the next line reaches it through the tag
			// it set.
			new ViewHolder(convertView);
		}
		ViewHolder tag = (ViewHolder) convertView.getTag();
		CourseSession courseSession = items.get(position);
		ImageLoader.getInstance().displayImage(courseSession.getHeadPicUrl(), tag.photo, imageOptions,
				imageListener);
		// Only the two exact sex strings pick an icon; any other value, including null, hides the
		// gender view because equals is called on the literal.
		if ("男".equals(courseSession.getSex())) {
			tag.sex.setImageResource(R.drawable.gender_boy);
			tag.sex.setVisibility(View.VISIBLE);
		} else if ("女".equals(courseSession.getSex())) {
			tag.sex.setImageResource(R.drawable.gender_girl);
			tag.sex.setVisibility(View.VISIBLE);
		} else {
			tag.sex.setVisibility(View.GONE);
		}

		// A blank or literal "null" age or city hides its view instead of showing text.
		if (!StringUtils.isEmpty(courseSession.getAge()) && !"null".equals(courseSession.getAge())) {
			tag.age.setText(courseSession.getAge());
			tag.age.setVisibility(View.VISIBLE);
		} else {
			tag.age.setVisibility(View.GONE);
		}
		tag.nameText.setText(courseSession.getUserName());
		if (!StringUtils.isEmpty(courseSession.getCity()) && !"null".equals(courseSession.getCity())) {
			tag.address.setText(courseSession.getCity());
			tag.address.setVisibility(View.VISIBLE);
		} else {
			tag.address.setVisibility(View.GONE);
		}
		// Study time is formatted by ScreenUtils and appended to a fixed prefix.
		tag.studyTime.setText("这次我学习了"+ScreenUtils.formatTime(courseSession.getStudyTime()));
		// If formatting the update time throws, the time view is hidden.
		try {
			tag.updateTime.setText(FaqDateUtils.formatMinuteString(courseSession.getUpdateTime()));
		}catch (Exception e){
			tag.updateTime.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setItems(List<CourseSession> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Same fade-in rule as in the book list, but this class has its own static URI list, separate
	 * from MajorExpandableAdapter's.
	 */
	private static class FadeInDisplayListener extends SimpleImageLoadingListener {

		static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUris.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					loadedUris.add(imageUri);
				}
			}
		}
	}

}
