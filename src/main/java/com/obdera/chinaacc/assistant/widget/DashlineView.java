/*
 * Draws a horizontal dashed line along the top edge of the view, with dash length, gap and color
 * taken from XML attributes or from the setters. The constructors read attributes before building
 * the paint, so the paint starts with the attribute color. The setters store the value and
 * invalidate, and onDraw reads dotWidth and dashGap again on every draw.
 */
package com.obdera.chinaacc.assistant.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obdera.chinaacc.assistant.R;

/**
 * 自定义分割线  虚线
 * 
 */
public class DashlineView extends View {

	private float dotWidth;
	private float dashGap;
	private int lineColor;
	private Paint paint;

	/**
	 * Without attributes, lineColor, dotWidth and dashGap all stay 0, so nothing visible is drawn
	 * until the setters are called.
	 */
	public DashlineView(Context context) {
		super(context);
		this.initPaint();
	}

	public DashlineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		this.initPaint();
	}

	public DashlineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
		this.initPaint();
	}

	public void setLineColor(int color) {
		this.lineColor = color;
		this.paint.setColor(this.lineColor);
		invalidate();
	}

	public void setDashGap(float gap) {
		this.dashGap = gap;
		invalidate();
	}

	public void setDotWidth(float width) {
		this.dotWidth = width;
		invalidate();
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.DashlineView, 0, 0);

		try {
			// Indexes 0, 1 and 2 of the styleable array give color, gap and dash length; the
			// defaults are black, a 1 px dash and no gap.
			this.lineColor = a.getColor(0, Color.BLACK);
			this.dotWidth = a.getDimension(2, 1);
			this.dashGap = a.getDimension(1, 0);
		} finally {
			a.recycle();
		}
	}

	private void initPaint() {
		this.paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(lineColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = this.getWidth();
		// i is the end x of the current dash and startX is its start; with width 10, dotWidth 3
		// and dashGap 2 the dashes are 0–3 and 5–8.
		float i = 0 + dotWidth;
		float startX = 0;
		// A dash that would run past the width is dropped, not clipped, so the right end may stay
		// blank. With dotWidth + dashGap at 0 nothing is drawn, as i would never grow.
		while (i <= w && dotWidth + dashGap > 0) {
			canvas.drawLine(startX, 0, i, 0, paint);
			startX = i + dashGap;
			i = startX + dotWidth;
		}
	}
}
