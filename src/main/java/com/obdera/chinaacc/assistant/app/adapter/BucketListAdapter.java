/*
 * Lists upload batches as folder rows, each showing a cover image, a title and a count. getView
 * reuses a holder kept in the row's tag and loads the cover through ImageLoaderHelper from the
 * first image's local thumbnail and local file.
 */
package com.obdera.chinaacc.assistant.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.entity.UploadBatch;
import com.obdera.chinaacc.assistant.app.util.ImageLoaderHelper;

import java.util.List;

public class BucketListAdapter extends BaseAdapter {
	/**
	 * 上下文对象
	 */
	private Context context;
	/**
	 * 图片文件夹列表
	 */
	private List<UploadBatch> buckets;

	/**
	 * The list is used directly and read on every getCount and getView call.
	 */
	public BucketListAdapter(Context context, List<UploadBatch> buckets) {
		super();
		this.context = context;
		this.buckets = buckets;
	}

	@Override
	public int getCount() {
		return buckets.size();
	}

	@Override
	public Object getItem(int position) {
		return buckets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BucketViewHolder viewHolder;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_bucket_list, null);

			viewHolder = new BucketViewHolder();

			viewHolder.cover = (ImageView) convertView.findViewById(R.id.cover);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.count = (TextView) convertView.findViewById(R.id.count);

			convertView.setTag(viewHolder);
		} else {

			viewHolder = (BucketViewHolder) convertView.getTag();
		}

		UploadBatch bucket = buckets.get(position);
		// A batch with no images gets its cover cleared, so a recycled row does not keep the
		// previous batch's picture.
		if ((bucket.images != null && bucket.images.size()>0)) {
			// Only the first image serves as the cover; the helper receives both its thumbnail
			// path and its full local path.
			String thumbPath = bucket.images.get(0).getLocalThumbnailUrl();
			String localImage = bucket.images.get(0).getLocalUrl();
			ImageLoaderHelper.getInstance(context).displayImage(viewHolder.cover,
					thumbPath, localImage);
		} else {
			viewHolder.cover.setImageBitmap(null);
		}
		// The title shows imagePath, and the count label shows the position field followed by 张,
		// e.g. 12张.
		viewHolder.title.setText(bucket.imagePath);
		viewHolder.count.setText(bucket.position + "张");
		return convertView;
	}

	static class BucketViewHolder {
		private ImageView cover;
		private TextView title;
		private TextView count;
	}
}
