/*
 * Draws two concentric rings, an outer one and an inner one 10dip further in, and swaps their two
 * colors on every draw. Each onDraw schedules the next redraw 300 ms later and flips phase. The
 * view therefore blinks for as long as it keeps being drawn, with no outside trigger.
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
 * 语音搜索圆环
 */
public class VoiceCycleBgView extends View {

	private final Paint forePaint;
	private final Paint backPaint;
	private int ringWidth;
	private final Context context;
	private int[] colors;
	private Resources resources;

	/**
	 * Decides which ring gets which color; flipped after each draw.
	 */
	private boolean phase = false;

	public VoiceCycleBgView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VoiceCycleBgView(Context context) {
		this(context, null);
	}

	public VoiceCycleBgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		forePaint = new Paint();
		backPaint = new Paint();
		resources = context.getResources();
		forePaint.setAntiAlias(true);
		backPaint.setAntiAlias(true);
		// Default stroke is 2dip, rounded by adding 0.5 before truncation.
		ringWidth = dipToPx(context, 2);
		colors = new int[] { R.color.fbx_voice_cycle_fore,
				R.color.fbx_voice_cycle_bg };
	}

	public void setRingWidthDip(int ringWidth) {
		this.ringWidth = dipToPx(context, ringWidth);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		int linePadding = dipToPx(context, 10);// 两个圆之间的空隙
		int center = getWidth() / 2;
		// Uses the width only, so a square view is assumed. E.g. width 120px at density 2:
		// ringWidth 4, center 60, radius 56, padding 20, so the outer oval spans 4 to 116 and the
		// inner one 24 to 96.
		int radus = center - ringWidth;

		forePaint.setStyle(Paint.Style.STROKE);
		forePaint.setStrokeWidth(ringWidth);

		backPaint.setStyle(Paint.Style.STROKE);
		backPaint.setStrokeWidth(ringWidth);

		RectF fore = new RectF(center - radus + linePadding, center - radus
				+ linePadding, center + radus - linePadding, center + radus
				- linePadding);

		RectF back = new RectF(center - radus, center - radus, center + radus,
				center + radus);

		// When phase is false, the outer ring takes the second color and the inner ring the first;
		// the next frame reverses them.
		if (phase) {
			backPaint.setColor(resources.getColor(colors[0]));
			forePaint.setColor(resources.getColor(colors[1]));
		} else {
			backPaint.setColor(resources.getColor(colors[1]));
			forePaint.setColor(resources.getColor(colors[0]));
		}
		canvas.drawArc(back, 0, 360, false, backPaint);
		canvas.drawArc(fore, 0, 360, false, forePaint);
		// Scheduling the next frame from inside drawing keeps the animation going; phase flips
		// afterwards, so the next draw uses the other colors.
		postInvalidateDelayed(300);
		phase = !phase;

		super.onDraw(canvas);
	}

	public static int dipToPx(Context context, float dip) {
		return (int) (dip
				* context.getResources().getDisplayMetrics().density + 0.5f);
	}

}
