/*
 * Draws a ring progress indicator: a full circle in one color, with an arc in a second color drawn
 * over it. The arc sweeps clockwise from the top by the fraction set through setProgress. Ring
 * thickness is given in dip and turned into pixels by dipToPx, and setProgress asks for a redraw.
 */
package com.obdera.chinaacc.assistant.search.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obdera.chinaacc.assistant.R;

/**
 * 圆形背景
 */
public class CycleBgView extends View {

	private final Paint paint;
	private int ringWidth;
	/**
	 * Fraction of the ring to cover, where 1 gives a full 360° arc and 0 draws no foreground arc.
	 */
	private float progress = 0f;
	private final Context context;
	private int[] colors;
	private Resources resources;

	public CycleBgView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CycleBgView(Context context) {
		this(context, null);
	}

	public CycleBgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		paint = new Paint();
		resources = context.getResources();
		paint.setAntiAlias(true);
		// Default stroke is 4dip; e.g. at density 1.5, 4 * 1.5 + 0.5 = 6.5, which is truncated to
		// 6px.
		ringWidth = dipToPx(context, 4);
		colors = new int[] { R.color.scan_page_cycle_bg,
				R.color.scan_page_cycle_fore };
	}

	public void setRingWidthDip(int ringWidth) {
		// Takes effect on the next draw; this setter does not invalidate the view.
		this.ringWidth = dipToPx(context, ringWidth);
	}

	public void setProgress(float percent) {
		this.progress = percent;
		invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		int center = getWidth() / 2;
		// Only the width is used, so the ring assumes a square view; the stroke is centred on the
		// path, so insetting by the full ringWidth keeps it inside. E.g. width 100, ring 8: center
		// 50, radius 42, oval from 8 to 92.
		int radus = center - ringWidth;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);

		RectF oval = new RectF(center - radus, center - radus, center + radus,
				center + radus);

		paint.setColor(resources.getColor(colors[1]));
		canvas.drawArc(oval, 0, 360, false, paint);

		paint.setColor(resources.getColor(colors[0]));
		// Starts at -90°, which is twelve o'clock; progress 0.25 sweeps 90° to three o'clock. It
		// is drawn after the full circle so it lies on top.
		canvas.drawArc(oval, -90, 360 * progress, false, paint);
		super.onDraw(canvas);
	}

	public static int dipToPx(Context context, float dip) {
		return (int) (dip
				* context.getResources().getDisplayMetrics().density + 0.5f);
	}

}
