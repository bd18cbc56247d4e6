/*
 * Picker wheel that draws the current item centred, with up to two neighbours above and below.
 * setViewAdapter links the adapter, and setCurrentItem clamps the index and notifies listeners on
 * any change. Dragging works out the new index from the distance moved since the finger went down.
 */
package com.obdera.chinaacc.assistant.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮盘：当前项居中显示，上下各两项；上下拖动换项
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private int midTextColor = Color.BLACK;
	private int otherTextColor = Color.GRAY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downY;
	/**
	 * The item current at the down event; moves count from here so a drag does not add up rounding
	 * steps.
	 */
	private int downItem;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setViewAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		adapter.attach(this);
		setCurrentItem(currentItem);
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 超出范围时取最近的一项；变化时通知监听 */
	public void setCurrentItem(int index) {
		if (adapter != null) {
			// Clamping also covers an empty adapter: with 0 items min(index, -1) is -1, and max
			// gives 0. Example: index 15 with 12 items becomes 11.
			index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		}
		int old = currentItem;
		// Keeps the index at least 0 when no adapter is set.
		currentItem = Math.max(0, index);
		if (old != currentItem) {
			// A copy is iterated so a listener may add listeners while being notified.
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(listeners)) {
				l.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	public void setMidTextColor(int color) {
		midTextColor = color;
		invalidate();
	}

	public void setOtherTextColor(int color) {
		otherTextColor = color;
		invalidate();
	}

	private float itemHeight() {
		// One row is twice the text size: 18sp text at scaledDensity 3 is 54 px, giving 108 px
		// rows.
		return paint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height fits the five visible rows, 540 px in the example above, unless the parent's spec
		// limits it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float h = itemHeight();
		float middle = getHeight() / 2f;
		// With 5 visible items i runs from -2 to 2; indexes outside the adapter's range leave
		// their row blank.
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			if (index >= 0 && index < adapter.getItemsCount()) {
				paint.setColor(i == 0 ? midTextColor : otherTextColor);
				canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f,
						middle + i * h + paint.getTextSize() / 3, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			downItem = currentItem;
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Dragging up raises the index: with 108 px rows, moving up 250 px gives 2.31, which
			// rounds to 2 items past the down item.
			setCurrentItem(downItem + Math.round((downY - event.getY()) / itemHeight()));
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
