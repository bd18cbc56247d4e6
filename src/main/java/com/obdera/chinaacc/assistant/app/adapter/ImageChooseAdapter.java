/*
 * Shows upload images as tiles to pick from, each with its picture, a check mark and a background
 * that show its state. getView loads the picture through ImageLoaderHelper from the local
 * thumbnail and local file, then styles the tile from the image's cancelled flag.
 */
package com.obdera.chinaacc.assistant.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.uploadimg.ImgUploadBean;
import com.obdera.chinaacc.assistant.app.util.ImageLoaderHelper;

import java.util.List;

public class ImageChooseAdapter extends BaseAdapter {

	private Context context;
	private List<ImgUploadBean> images;

	public ImageChooseAdapter(Context context, List<ImgUploadBean> images) {
		super();
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no tiles.
		return (images==null)?0:images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageChooseViewHolder viewHolder;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_image_choose,
					null);

			viewHolder = new ImageChooseViewHolder();

			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.image);
			viewHolder.selectedTag = (ImageView) convertView.findViewById(R.id.selected_tag);
			viewHolder.selectedBackground = (TextView) convertView.findViewById(R.id.image_selected_bg);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ImageChooseViewHolder) convertView.getTag();
		}

		ImgUploadBean img = images.get(position);
		ImageLoaderHelper.getInstance(context).displayImage(
				viewHolder.image, img.getLocalThumbnailUrl(), img.getLocalUrl());

		// A tile whose cancelled flag is set gets the green check and the selected background; any
		// other tile hides the check and falls back to light gray.
		if (img.cancelled) {
			viewHolder.selectedTag.setImageDrawable(context.getResources().getDrawable(R.drawable.green_ok));
			viewHolder.selectedTag.setVisibility(View.VISIBLE);
			viewHolder.selectedBackground.setBackgroundResource(R.drawable.image_choose_selected);
		} else {
			// Both branches set every state view, so a recycled tile never keeps the previous
			// image's marking.
			viewHolder.selectedTag.setImageDrawable(null);
			viewHolder.selectedTag.setVisibility(View.GONE);
			viewHolder.selectedBackground.setBackgroundResource(R.color.light_gray);
		}

		return convertView;
	}

	static class ImageChooseViewHolder {
		private ImageView image;
		private ImageView selectedTag;
		private TextView selectedBackground;
	}
}
