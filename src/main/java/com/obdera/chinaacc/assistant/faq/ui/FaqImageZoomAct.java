/*
 * Full-screen viewer that loads the image at the intent's "path" URL into a zoomable PhotoView,
 * with a loading dialog shown while it loads. initData reads the path and builds the loader
 * options, listener and dialog, and loadData starts the load. ZoomImageLoadListener posts message
 * 0 to the activity's handler when a load completes with a bitmap, fails or is cancelled, and the
 * handler dismisses the dialog. A tap on the image closes the screen.
 */
package com.obdera.chinaacc.assistant.faq.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.assistant.app.util.LoadingDialog;
import com.obdera.chinaacc.assistant.widget.photoview.PhotoView;
import com.obdera.chinaacc.assistant.widget.photoview.PhotoViewAttacher;
import com.obdera.lib.util.StringUtils;
import com.obdera.lib.widget.ToastUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FaqImageZoomAct extends AppBaseActivity {

	private PhotoView photoView;
	private FaqImageZoomAct activity;
	private String imagePath;
	private DisplayImageOptions displayOptions;
	private ImageLoadingListener imageListener;
	private LoadingDialog loadingDialog2;

	@Override
	protected void initContentView() {
		setContentView(R.layout.faq_image_zoom);
	}

	@Override
	protected void initData() {
		activity = this;
		imagePath = getIntent().getStringExtra("path");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		// EXACTLY scales the decoded image down to the view's size, and resetViewBeforeLoading
		// clears any earlier image from the view before the new one loads.
		displayOptions = new DisplayImageOptions.Builder()
		
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory().cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading()
		.build();
		// handler is a field initializer, so it already exists when initData runs even though it
		// is declared further down.
		imageListener = new ZoomImageLoadListener(handler);
		loadingDialog2 = new LoadingDialog(context, R.string.data_loading, android.R.style.Theme_Translucent_NoTitleBar);
	}

	@Override
	protected void findViews() {
		photoView = (PhotoView) findViewById(R.id.image);
	}

	@Override
	protected void setListeners() {
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View view, float x, float y){
				finish();
			}
		});
	}

	// 图片加载完成后发送 0，关闭加载框
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler is bound to the thread that built the activity, so this runs
			// on the main thread and may touch the dialog. Only code 0 is acted on.
			switch (msg.what) {
			case 0:
				loadingDialog2.dismiss();
				break;
			default:
				break;
			}

		};
	};

	@Override
	protected void loadData() {
		if(!StringUtils.isEmpty(imagePath)){
			// The dialog is shown after displayImage returns. Even if completion is reported
			// during that call, the dismiss message is queued and handled after show(), so dismiss
			// never runs before show.
			ImageLoader.getInstance().displayImage(imagePath, photoView, displayOptions,imageListener);
			loadingDialog2.show();
		}else{
			// With no path, nothing is loaded and no dialog appears.
			ToastUtil.showToast(activity, "图片地址错误");
		}
	}

	private static class ZoomImageLoadListener extends SimpleImageLoadingListener {

		/**
		 * This static list is separate from the detail screen's, so an image that has already
		 * faded in there fades in again here the first time it is zoomed.
		 */
		static final List<String> shownImages =  Collections.synchronizedList(new LinkedList<String>());
		private Handler handler;
		public ZoomImageLoadListener(Handler handler){
			this.handler = handler;
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			handler.sendEmptyMessage(0);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			handler.sendEmptyMessage(0);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				// A successful non-null bitmap closes the loading dialog; a failed or cancelled
				// load closes it in its own callback.
				handler.sendEmptyMessage(0);
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !shownImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					shownImages.add(imageUri);
				}
			}
		}
	}
}
