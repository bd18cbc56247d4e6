/*
 * Shows a bitmap fitted to the view with a movable crop frame on top. The frame is kept in bitmap
 * pixels; onDraw maps it to screen through the image matrix, and onTouchEvent maps finger movement
 * back through the inverse matrix. setImageBitmap, setAspectRatio, setFixedAspectRatio and
 * setRotationDegrees all reset the frame to the centred default. getCroppedImage needs a bitmap to
 * have been set first.
 */
package com.obdera.chinaacc.assistant.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 显示图片与可拖动的裁剪框；getCroppedImage() 为框内的部分
 */
public class CropImageView extends ImageView {

	private final Paint framePaint = new Paint();
	private Bitmap bitmap;
	private int aspectX = 1, aspectY = 1;
	private boolean fixedAspectRatio = true;
	/**
	 * Any value above zero draws the rule-of-thirds lines; the number itself is not used further.
	 */
	private int guidelines;
	/** 裁剪框，以图片像素计 */
	private final RectF crop = new RectF();
	private float lastX, lastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(3);
	}

	public void setGuidelines(int guidelines) {
		this.guidelines = guidelines;
	}

	public void setAspectRatio(int x, int y) {
		aspectX = x;
		aspectY = y;
		resetCrop();
	}

	public void setFixedAspectRatio(boolean fixed) {
		fixedAspectRatio = fixed;
		resetCrop();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		super.setImageBitmap(bm);
		resetCrop();
	}

	public void setRotationDegrees(int degrees) {
		if (bitmap == null || degrees % 360 == 0) {
			return;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		// The rotated copy goes through setImageBitmap, so it replaces the stored bitmap and the
		// frame is recentred on the new size.
		setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true));
	}

	/** 居中的最大裁剪框，固定比例时按 aspectX:aspectY */
	private void resetCrop() {
		if (bitmap == null) {
			return;
		}
		float w = bitmap.getWidth(), h = bitmap.getHeight();
		if (fixedAspectRatio) {
			float r = (float) aspectX / aspectY;
			// Example with a 400x300 bitmap at 1:1: 400/300 > 1, so w becomes 300 and the frame is
			// (50, 0, 350, 300).
			if (w / h > r) {
				w = h * r;
			} else {
				h = w / r;
			}
		} else {
			// Without a fixed ratio the frame is 80% of each side: 400x300 gives (40, 30, 360,
			// 270).
			w *= 0.8f;
			h *= 0.8f;
		}
		float l = (bitmap.getWidth() - w) / 2, t = (bitmap.getHeight() - h) / 2;
		crop.set(l, t, l + w, t + h);
		invalidate();
	}

	public Bitmap getCroppedImage() {
		// The float edges are truncated to whole pixels, so the result can be up to a pixel
		// smaller than the frame.
		return Bitmap.createBitmap(bitmap, (int) crop.left, (int) crop.top, (int) crop.width(), (int) crop.height());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		RectF r = new RectF(crop);
		// The image matrix maps bitmap pixels into the content area; the padding offset then moves
		// the frame into view coordinates.
		getImageMatrix().mapRect(r);
		r.offset(getPaddingLeft(), getPaddingTop());
		canvas.drawRect(r, framePaint);
		// Draws two vertical and two horizontal lines at one third and two thirds of the frame.
		for (int i = 1; guidelines > 0 && i < 3; i++) {
			canvas.drawLine(r.left + r.width() * i / 3, r.top, r.left + r.width() * i / 3, r.bottom, framePaint);
			canvas.drawLine(r.left, r.top + r.height() * i / 3, r.right, r.top + r.height() * i / 3, framePaint);
		}
	}

	/** 拖动移动裁剪框 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (bitmap == null) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// The delta is taken against the previous event, which is recorded on every action, so
			// the first move after a down measures from the down point.
			float[] d = { ev.getX() - lastX, ev.getY() - lastY };
			Matrix inverse = new Matrix();
			getImageMatrix().invert(inverse);
			// mapVectors leaves out translation, so only the fit scale turns screen distance into
			// bitmap distance.
			inverse.mapVectors(d);
			// Clamping keeps the frame inside the bitmap without resizing it: with left 50, right
			// 350 and width 400, a wanted dx of 80 becomes 50.
			float dx = Math.max(-crop.left, Math.min(d[0], bitmap.getWidth() - crop.right));
			float dy = Math.max(-crop.top, Math.min(d[1], bitmap.getHeight() - crop.bottom));
			crop.offset(dx, dy);
			invalidate();
		}
		lastX = ev.getX();
		lastY = ev.getY();
		return true;
	}
}
