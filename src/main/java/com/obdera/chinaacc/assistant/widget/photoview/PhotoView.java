/*
 * Image view that zooms by pinch and reports single taps. The first pinch switches the view to
 * matrix scaling, starting from the matrix the current fit produced. A tap is an up event in a
 * gesture that had no scaling.
 */
package com.obdera.chinaacc.assistant.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、单击回调的图片
 */
public class PhotoView extends ImageView {

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private PhotoViewAttacher.OnViewTapListener tapListener;
	/**
	 * Set by any scale step in the current gesture and cleared on each down, so lifting after a
	 * pinch is not a tap.
	 */
	private boolean scaled;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				if (getScaleType() != ScaleType.MATRIX) {
					// Copying the fit matrix before switching to MATRIX keeps the image where it
					// is instead of jumping to the raw bitmap placement.
					matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				// Scale factors multiply around the fingers' focus point, so a pinch keeps the
				// spot between them under the fingers.
				matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				setImageMatrix(matrix);
				scaled = true;
				return true;
			}
		});
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		tapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector sees every event first, so scaled is already set when the up event is
		// checked.
		scaleDetector.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			scaled = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !scaled && tapListener != null) {
			tapListener.onViewTap(this, ev.getX(), ev.getY());
		}
		// Always claims the event so the view gets the whole gesture through to the up.
		return true;
	}
}
