/*
 * Bottom-sheet style dialog offering take-photo, pick-image and cancel choices. Callers attach
 * click handlers to the public TextViews, which onCreate looks up on first show; show then
 * stretches the root view to the screen width.
 */
package com.obdera.chinaacc.assistant.app.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;

/**
 * 从手机相册选择照片，或者拍摄照片
 *
 */
public class PhotoPickDialog extends Dialog {
	public TextView takePhotoView;
	public TextView takeImgView;
	public TextView cancelView;
	private View rootView;
	Context context;

	public PhotoPickDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.view_takephoto);
		// These views stay null until the dialog is first shown, so listeners must be set after
		// show().
		takePhotoView = (TextView) findViewById(R.id.take_photo);
		takeImgView = (TextView) findViewById(R.id.take_img);
		cancelView = (TextView) findViewById(R.id.cancel);
		rootView = findViewById(R.id.root_view);
	}

	@Override
	public void show() {
		super.show();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
		// Element 0 of ScreenUtils.getScreenSize becomes the root width; this runs after
		// super.show() so rootView is already found.
		params.width = ScreenUtils.getScreenSize(context)[0];
		rootView.setLayoutParams(params);
	}
}
