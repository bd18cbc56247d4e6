/*
 * Backs a grid of upload pictures that shows eight tiles. Positions below the image count show
 * thumbnails, the position equal to the count is the add tile, and later positions show a plain
 * background. showAddTile makes the add tile a background instead of an add button, and it also
 * changes what getCount and getItem return. setImages swaps the list and invalidates the grid.
 */
package com.obdera.chinaacc.assistant.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.uploadimg.ImgUploadBean;
import com.obdera.frame.log.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
	private List<ImgUploadBean> images = new ArrayList<ImgUploadBean>();
	private LayoutInflater inflater;
	private Context context;
	DisplayImageOptions displayOptions;
	private ImageLoadingListener listener;
	/**
	 * A boxed flag that getCount, getItem and getView unbox, so it must not be null.
	 */
	private Boolean showAddTile;

	/**
	 * 初始化
	 * 
	 * @param showAddTile
	 *            TRUE 添加位置显示背景图 FALSE 添加位置显示添加按钮
	 */
	public ImageGridAdapter(Context context, List<ImgUploadBean> images,
			Boolean showAddTile) {
		this.context = context;
		this.images = images;
		this.showAddTile = showAddTile;
		// 在给View绑定显示的数据时，我们需要配置布局文件，使用LayoutInflater，既可以找到R.layout.item_gridimage
		inflater = LayoutInflater.from(context);
		// 设置加载图片属性参数
		displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.grid_item_image_nol)
				.showImageOnFail(R.drawable.grid_item_image_nol)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading().build();
		listener = new GridImageFadeInListener();
	}

	// 图片列表为空时只显示一格，否则固定显示8格
	@Override
	public int getCount() {
		// With showAddTile the grid has 8 tiles; otherwise a null list gives 1 tile, the add tile
		// at position 0, and any list gives 8.
		if (showAddTile)
			return 8;
		else {
			if (images == null) {
				return 1;
			} else if (images.size() == 8) {
				return 8;
			} else {
				return 8;
			}
		}
	}

	@Override
	public Object getItem(int position) {
		// With showAddTile the position itself is returned; with exactly 8 images, the image at
		// that position; otherwise position p maps to images[p-1] for 1 ≤ p ≤ size and to null
		// elsewhere, so with 3 images position 0 yields null and position 3 yields the third
		// image.
		return showAddTile ? position : images != null
				&& images.size() == 8 ? images.get(position)
				: ((images != null && (position - 1) >= 0 && position <= images
						.size()) ? images.get(position - 1) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 重置每个Item的数据，在这我们主要需要做到图片的变更
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridImageViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gridimage, null);

			holder = new GridImageViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.item_grid_image);
			holder.strokeImage = (ImageView) convertView
					.findViewById(R.id.item_grid_image_stroke);
			convertView.setTag(holder);
		} else {
			holder = (GridImageViewHolder) convertView.getTag();
		}
		// Tiles after the add tile: with 3 images, positions 4 to 7 show the background with no
		// stroke.
		if (position > (images == null ? 0 : images.size())) {
			// 超出图片数量的格子显示默认背景
			holder.image.setImageResource(R.drawable.friends_info_bg);
			holder.strokeImage.setVisibility(View.GONE);
		} else if (isAddTilePosition(position)) {
			// The position equal to the image count, e.g. 3 with 3 images, is the add tile: a
			// plain background with showAddTile, otherwise the add-picture button.
			if (showAddTile)
				holder.image.setImageResource(R.drawable.friends_info_bg);
			else {
				holder.image
						.setImageResource(R.drawable.gridimage_addpic_selector);
				holder.strokeImage.setVisibility(View.GONE);
			}
		} else {
			// Remaining positions are below the image count, so images.get(position) is in range;
			// the placeholder is set first so a recycled tile does not show an old picture while
			// loading.
			holder.strokeImage.setVisibility(View.VISIBLE);
			holder.image.setImageResource(R.drawable.grid_item_image_nol);
			ImgUploadBean imgUploadBean = images.get(position);
			String thumbPath = imgUploadBean.getLocalThumbnailUrl();
			// 如果缩略图存在，用缩略图，否则用缩略图URL
			if (thumbPath != null && new File(thumbPath).exists()) {
				Logger.debug("tgx", "adapter--LocalThumbnailUrl::"+thumbPath);
				ImageLoader.getInstance().displayImage(
						"file:///" + thumbPath, holder.image,
						displayOptions, listener);
			} else if(imgUploadBean.getThumbnailUrl()!=null&&!imgUploadBean.getThumbnailUrl().equals("")){
				// Falls back to the remote thumbnail URL when it is non-empty; with neither path
				// available, the placeholder stays.
				Logger.debug("tgx", "adapter--ThumbnailUrl::"+imgUploadBean.getThumbnailUrl());
				ImageLoader.getInstance().displayImage(imgUploadBean.getThumbnailUrl(),
						holder.image, displayOptions, listener);
			}
		}

		return convertView;
	}

	static class GridImageViewHolder {
		ImageView image;
		ImageView strokeImage;
	}

	/**
	 * True when the position equals the image count, with a null list counted as 0.
	 */
	private boolean isAddTilePosition(int position) {
		if (position == (images == null ? 0 : images.size())) {
			return true;
		}
		return false;
	}

	public void setImages(List<ImgUploadBean> images) {
		this.images = images;
		// Invalidates instead of just notifying a change, so the grid rebuilds its tiles from the
		// new list.
		super.notifyDataSetInvalidated();
	}

	private static class GridImageFadeInListener extends SimpleImageLoadingListener {

		/**
		 * Static and shared by all grid adapters: a URI fades in over 1000 ms only on its first
		 * non-null load while the class stays loaded.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri,
				View view, Bitmap loadedImage) {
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
