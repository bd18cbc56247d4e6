/*
 * Pages through upload images full screen. The constructor builds one ImageView per image and
 * starts every load there. The context must be an AppBaseActivity, which shows a loading message
 * that the listener dismisses when a load completes, fails or is cancelled. Tapping a page calls
 * showToolbar, so the context must also be a GridImageZoomActivity. instantiateItem and
 * destroyItem only add and remove these prebuilt views, and removeView drops one from the list.
 */
package com.obdera.chinaacc.assistant.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.obdera.chinaacc.assistant.app.ui.GridImageZoomActivity;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.uploadimg.ImgUploadBean;
import com.obdera.frame.log.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

	private List<ImgUploadBean> images = new ArrayList<ImgUploadBean>();
	/**
	 * The context of the activity that owns this adapter; the click handler uses it.
	 */
	private Context context;
	DisplayImageOptions displayOptions;
	private ImageLoadingListener listener;
	/**
	 * Prebuilt pages, index-aligned with images; instantiateItem returns the view at the same
	 * position.
	 */
	private ArrayList<ImageView> views = new ArrayList<ImageView>();

	/**
	 * 初始化数据
	 */
	public ImagePagerAdapter(Context context, List<ImgUploadBean> images,
			boolean empty) {
		super();
		this.images = images;
		this.context = context;
		// 设置加载图片属性参数
		displayOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading().build();
		listener = new PagerFadeInListener();
		// 大图展示Adapter实例化时，生成ImageView列表
		int len = this.images.size();
		// The message is shown only when there is something to load, since only a load callback
		// dismisses it.
		if (len > 0) {
			((AppBaseActivity) context).showLoadingMessage("正在加载，请稍后...");
		}
		// Every page starts loading here rather than when it becomes visible, so all images are
		// requested at once.
		for (int i = 0; i != len; ++i) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((GridImageZoomActivity) ImagePagerAdapter.this.context).showToolbar();
				}
			});
			
			ImgUploadBean imgUploadBean = this.images.get(i);
			String localImagePath = imgUploadBean.getLocalUrl();
			if (localImagePath != null && new File(localImagePath).exists()) {
				Logger.debug("tgx", "adapter--LocalUrl::"+localImagePath);
				ImageLoader.getInstance().displayImage(
						"file://" + localImagePath, imageView,
						displayOptions, listener);
			} else {
				Logger.debug("tgx", "adapter--ImageUrl::"+imgUploadBean.getImageUrl());
				ImageLoader.getInstance().displayImage(imgUploadBean.getImageUrl(),
						imageView, displayOptions, listener);
			}

			views.add(imageView);
		}
		
	}

	@Override
	public int getItemPosition(Object object) {

		// POSITION_NONE makes ViewPager destroy and re-instantiate every page after
		// notifyDataSetChanged, so the pages shift after a removal.
		return POSITION_NONE;
	}

	/**
	 * 将对应位置的ImageView添加到容器中
	 */
	@Override
	public Object instantiateItem(View container, final int position) {
		// Returns the view itself as the page key, which isViewFromObject compares by identity.
		ImageView imageView = views.get(position);
		((ViewPager) container).addView(imageView);
		return imageView;
	}

	/**
	 * Destroy Action
	 */
	@Override
	public void destroyItem(View container, int position,
			Object object) {
		// Skips positions past the end of views, which removeView may have shortened.
		if (views.size() >= position + 1) {
			((ViewPager) container).removeView(views.get(position));
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

	@Override
	public int getCount() {
		// The page count comes from images, not views, so removeView alone does not change it.
		return images.size();
	}

	public void removeView(int position) {
		// Ignores positions at or past the end, and removes only the cached view.
		if(position+1 <= views.size()){
			views.remove(position);
		}
	}

	private static class PagerFadeInListener extends SimpleImageLoadingListener {

		/**
		 * Static, so a URI fades in only on its first non-null load across all pager adapters
		 * while the class stays loaded.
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
			((AppBaseActivity) view.getContext()).dismissLoadingDialog();
		}

		/**
		 * Failure and cancellation also dismiss the dialog, so the first load to end in any way
		 * closes it, even while other pages are still loading.
		 */
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			((AppBaseActivity) view.getContext()).dismissLoadingDialog();
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			((AppBaseActivity) view.getContext()).dismissLoadingDialog();
		}
	}
}
