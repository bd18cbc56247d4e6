/*
 * Measures the grid against a very large AT_MOST height, so the GridView reports the full height
 * of all its rows instead of scrolling within a bounded height.
 */
package com.obdera.chinaacc.assistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 里面的 gridview 高度设置
 * 
 */
public class ScrollGridView extends GridView {
	public ScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置不滚动
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMeasureSpec_custom = Integer.MAX_VALUE >> 2;
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(heightMeasureSpec_custom,
						MeasureSpec.AT_MOST));
	}
}
