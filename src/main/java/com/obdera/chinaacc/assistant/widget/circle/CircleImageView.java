package com.obdera.chinaacc.assistant.widget.circle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obdera.chinaacc.assistant.R;

/**
 * 圆形显示的图片，可带边框
 */
public class CircleImageView extends ImageView {

	private final Path clip = new Path();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderWidth;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, 0xFFFFFFFF));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle fits the shorter side: a 100x80 view gets r = 40 around (50, 40).
		float r = Math.min(getWidth(), getHeight()) / 2f;
		clip.reset();
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
		// Save and restore keep the clip for the image only, so the ring drawn afterwards is not
		// cut by it.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			// A stroke straddles its path, so the radius is pulled in by half the width; with r =
			// 40 and width 4 the ring covers radius 36 to 40 and stays inside the view.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - borderWidth / 2f, borderPaint);
		}
	}
}
