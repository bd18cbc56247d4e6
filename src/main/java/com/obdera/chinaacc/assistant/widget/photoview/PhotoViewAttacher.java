/*
 * Holds the single-tap callback type that PhotoView reports to.
 */
package com.obdera.chinaacc.assistant.widget.photoview;

import android.view.View;

/**
 * 大图查看的手势
 */
public class PhotoViewAttacher {

	/** 单击图片 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
