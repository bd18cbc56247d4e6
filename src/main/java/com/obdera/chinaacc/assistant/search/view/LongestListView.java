/*
 * A ListView that measures its height as if unbounded, so it grows to show every row instead of
 * scrolling within a fixed height.
 */
package com.obdera.chinaacc.assistant.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 自适应高度的listview
 */
public class LongestListView extends ListView {

	public LongestListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LongestListView(Context context) {
		super(context);
	}

	public LongestListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size the measure spec's size bits can hold;
		// getMode applied to AT_MOST yields AT_MOST itself.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2,
				MeasureSpec.getMode(MeasureSpec.AT_MOST));
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
