/*
 * Lays out study records three to a list row. getCount turns the record count into a row count,
 * and getView fills each row's three name and icon slots from indices position*3 to position*3+2,
 * loading the icons through the shared ImageLoader. Each icon carries its row number as its tag,
 * so onClick can recover the record from the icon's id and pass it to AppSelection to open. An
 * icon fades in only the first time its URI loads.
 */
package com.obdera.chinaacc.assistant.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.StudyRecord;
import com.obdera.chinaacc.assistant.app.util.AppSelection;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AppRecommendAdapter extends BaseAdapter implements
		OnClickListener {

	private Context context;
	private List<StudyRecord> apps;
	private DisplayImageOptions displayOptions;
	private ImageLoadingListener listener;
	private AppSelection selector;

	public AppRecommendAdapter(Context context, List<StudyRecord> apps) {
		super();
		this.context = context;
		this.apps = apps;
		selector = new AppSelection(context);
		// Icons show the launcher image while loading and on failure, and are cached in memory and
		// on disk.
		displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
				.cacheOnDisc().build();
		listener = new AnimateFirstDisplayListener();
	}

	// 每行显示三个应用
	@Override
	public int getCount() {
		// Rounds up: 7 records give 7/3 = 2 full rows plus one partial row, so 3 rows; 0 records
		// give 0 rows.
		int count = apps.size();
		if (count % 3 == 0) {
			return count / 3;
		} else {
			return count / 3 + 1;
		}
	}

	@Override
	public Object getItem(int position) {
		// A row stands for up to three records, so no single item or stable id is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row reuses the holder stored in its tag, so findViewById runs only when a row
		// is first inflated.
		AppRecommendViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_app_recommend,
					null);
			holder = new AppRecommendViewHolder();
			holder.appName1 = (TextView) convertView
					.findViewById(R.id.tv_appname1);
			holder.appName2 = (TextView) convertView
					.findViewById(R.id.tv_appname2);
			holder.appName3 = (TextView) convertView
					.findViewById(R.id.tv_appname3);
			holder.appIcon1 = (ImageView) convertView
					.findViewById(R.id.iv_appicon1);
			holder.appIcon2 = (ImageView) convertView
					.findViewById(R.id.iv_appicon2);
			holder.appIcon3 = (ImageView) convertView
					.findViewById(R.id.iv_appicon3);
			convertView.setTag(holder);
		} else {
			holder = (AppRecommendViewHolder) convertView.getTag();
		}

		// Slot 1 always exists because getCount only counts rows that start inside the list; slots
		// 2 and 3 may run past the end, e.g. row 2 of 7 records reads only index 6.
		StudyRecord app1 = apps.get(position * 3 + 0);
		StudyRecord app2 = (position * 3 + 1 < apps.size()) ? apps.get(position * 3 + 1)
				: null;
		StudyRecord app3 = (position * 3 + 2 < apps.size()) ? apps.get(position * 3 + 2)
				: null;
		// Slots with no app are cleared, so a recycled row shows nothing stale in them.
		if (app1 != null) {
			holder.appName1.setText(app1.getName().trim());
			ImageLoader.getInstance().displayImage(app1.getIconUrl(), holder.appIcon1,
					displayOptions, listener);
			holder.appIcon1.setOnClickListener(this);
			// The tag holds the row, not the record index; onClick adds the slot offset from the
			// icon's id.
			holder.appIcon1.setTag(position);
		}
		if (app2 != null) {
			holder.appName2.setText(app2.getName().trim());
			ImageLoader.getInstance().displayImage(app2.getIconUrl(), holder.appIcon2,
					displayOptions, listener);
			holder.appIcon2.setOnClickListener(this);
			holder.appIcon2.setTag(position);
		} else {
			holder.appName2.setText("");
			// Cancels any load still pending from the row's earlier use, so a late icon cannot
			// land in the empty slot.
			ImageLoader.getInstance().cancelDisplayTask(holder.appIcon2);
			holder.appIcon2.setImageDrawable(null);
			holder.appIcon2.setOnClickListener(null);
			holder.appIcon2.setTag(null);
		}
		if (app3 != null) {
			holder.appName3.setText(app3.getName().trim());
			ImageLoader.getInstance().displayImage(app3.getIconUrl(), holder.appIcon3,
					displayOptions, listener);
			holder.appIcon3.setOnClickListener(this);
			holder.appIcon3.setTag(position);
		} else {
			holder.appName3.setText("");
			ImageLoader.getInstance().cancelDisplayTask(holder.appIcon3);
			holder.appIcon3.setImageDrawable(null);
			holder.appIcon3.setOnClickListener(null);
			holder.appIcon3.setTag(null);
		}
		return convertView;
	}

	class AppRecommendViewHolder {
		TextView appName1;
		TextView appName2;
		TextView appName3;
		ImageView appIcon1;
		ImageView appIcon2;
		ImageView appIcon3;
	}

	@Override
	public void onClick(View v) {
		// This is the row number that getView stored; the icon id picks the offset inside the row,
		// so icon 3 in row 2 opens index 2*3+2 = 8.
		int position = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.iv_appicon1:
			StudyRecord app1 = apps.get(position * 3 + 0);
			selectApp(app1);
			break;
		case R.id.iv_appicon2:
			StudyRecord app2 = apps.get(position * 3 + 1);
			selectApp(app2);
			break;
		case R.id.iv_appicon3:
			StudyRecord app3 = apps.get(position * 3 + 2);
			selectApp(app3);
			break;
		}

	}
	
	/**
	 * Stores the record as the selection, then opens it; a null record is ignored.
	 */
	private void selectApp(StudyRecord app) {
		if (app != null) {
			selector.setSelectedApp(app);
			selector.openSelectedApp();
		}
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so a URI that has faded in once is not faded again by any instance while the
		 * class stays loaded.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri,
				View view, Bitmap loadedImage) {
			// A null bitmap is skipped; otherwise the first display of each URI fades in over 1000
			// ms and the URI is recorded.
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
