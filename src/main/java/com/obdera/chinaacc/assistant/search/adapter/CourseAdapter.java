/*
 * Binds a list of ScanCware course records to list rows, recycling row views through a ViewHolder
 * stored in each view's tag. Each row shows year, name, teacher, source and duration in minutes,
 * and loads the course image with Universal Image Loader into a circular view, using stub and
 * failure placeholders and memory and disk caches. One listener fades an image in only the first
 * time its URL finishes loading, so rows scrolled back into view do not animate again.
 */
package com.obdera.chinaacc.assistant.search.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.obdera.chinaacc.assistant.search.bean.ScanCware;
import com.obdera.chinaacc.assistant.widget.circle.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CourseAdapter extends BaseAdapter {
	private Context context;
	private List<ScanCware> courses;
	private DisplayImageOptions displayOptions;
	private ImageLoadingListener loadingListener;

	/**
	 * A null list becomes an empty one so getCount and getView never see null; a non-null list is
	 * kept by reference, not copied here.
	 */
	public CourseAdapter(List<ScanCware> courses, Context context) {
		if (courses == null) {
			this.courses = new ArrayList<ScanCware>();
		} else {
			this.courses = courses;
		}
		this.context = context;
		this.displayOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.teacher_icon)
				.showImageOnFail(R.drawable.teacher_icon).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().cacheOnDisc()
				.build();
		this.loadingListener = new FadeInListener();
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must do so for the view to redraw.
	 */
	public void setCourses(List<ScanCware> courses) {
		if (courses == null) {
			this.courses = new ArrayList<ScanCware>();
		} else {
			this.courses = courses;
		}
	}

	@Override
	public int getCount() {

		return courses.size();
	}

	@Override
	public Object getItem(int position) {
		return courses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the course.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_scan_course_list, null);
			holder = new ViewHolder();
			holder.teacherIcon = (CircleImageView) convertView
					.findViewById(R.id.course_teacher_icon);
			holder.yearView = (TextView) convertView
					.findViewById(R.id.course_year);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.course_name);
			holder.teacherView = (TextView) convertView
					.findViewById(R.id.teacher_name);
			holder.sourceView = (TextView) convertView
					.findViewById(R.id.course_source);
			holder.durationView = (TextView) convertView
					.findViewById(R.id.course_duration);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ScanCware course = courses.get(position);
		holder.yearView.setText(course.getCYearName());
		holder.nameView.setText(course.getVideoName());
		holder.teacherView.setText(course.getTeacherList().trim());
		holder.sourceView.setText(course.getCwareHomeName().trim());

		// Seconds become whole minutes, e.g. 150 gives 2 when the length is an integer type; 10
		// remains only if the division throws.
		int duration = 10;
		try {
			duration = course.getVideoLen() / 60;
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.durationView.setText(duration + "′");
		// The same listener goes to every row so its record of seen URLs spans all rows.
		ImageLoader.getInstance().displayImage(course.getCwareImg(),
				holder.teacherIcon, this.displayOptions, this.loadingListener);
		return convertView;
	}

	static class ViewHolder {
		public CircleImageView teacherIcon;
		public TextView yearView;
		public TextView nameView;
		public TextView teacherView;
		public TextView sourceView;
		public TextView durationView;
	}

	/**
	 * 图片首次加载完成时渐显
	 */
	private static class FadeInListener extends SimpleImageLoadingListener {

		/**
		 * Static, so seen URLs are shared by all adapters for the life of the class; the
		 * synchronized wrapper guards add and contains against concurrent callbacks.
		 */
		static final List<String> loadedUrls = Collections
				.synchronizedList(new LinkedList<String>());

		public FadeInListener() {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is skipped, so its URL is not recorded and can still fade in on a
			// later load.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUrls.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 1000 ms.
					FadeInBitmapDisplayer.animate(imageView, 1000);
					loadedUrls.add(imageUri);
				}
			}
		}
	}

}
