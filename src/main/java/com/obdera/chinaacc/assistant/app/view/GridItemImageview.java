/*
 * Image view with rounded corners. It renders itself into an offscreen ARGB bitmap, erases a wedge
 * at each of the four corners with a DST_OUT paint, and then draws that bitmap onto the real
 * canvas. The wedge radii end up as 10dp on both axes in every constructor path. Each corner
 * method builds a closed path that covers the square corner minus its quarter-circle, and draw
 * calls all four on the offscreen canvas before copying the result out.
 */
package com.obdera.chinaacc.assistant.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.util.ScreenUtils;

public class GridItemImageview extends ImageView{
	private Paint maskPaint;
	private Paint bitmapPaint;
	/**
	 * Defaults only; initAttrs replaces both with 10dp in pixels.
	 */
	private int radiusX=10;
	private int radiusY=10;
	
	public GridItemImageview(Context context) {
		super(context);
		initAttrs(context,null);
	}

	public GridItemImageview(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context,attrs);
	}

	public GridItemImageview(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
		initAttrs(context, attrs);
	}
	
	private void initAttrs(Context context, AttributeSet attrs) {
		float scale =context.getResources().getDisplayMetrics().density;
		if(attrs!=null){
			TypedArray typedArray =context.obtainStyledAttributes(attrs, R.styleable.GridItemImageview);
			radiusX = typedArray.getDimensionPixelSize(0, radiusX);
			radiusY = typedArray.getDimensionPixelSize(1, radiusY);
			radiusX = ScreenUtils.dpToPx(getContext(), 10);
			radiusY = ScreenUtils.dpToPx(getContext(), 10);
			
		}else{
			radiusX = ScreenUtils.dpToPx(getContext(), 10);
			radiusY = ScreenUtils.dpToPx(getContext(), 10);
		}
		maskPaint = new Paint();
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAntiAlias(true);

        // With DST_OUT, the result alpha is the destination alpha times (1 - source alpha).
        // Filling with an opaque color therefore clears those pixels to transparent, and the white
        // hue itself has no effect.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(null);
	}

	@Override
	public void draw(Canvas canvas) {
		// Needs a laid-out view with nonzero width and height, because createBitmap rejects zero
		// dimensions.
		Bitmap bitmap = Bitmap.createBitmap(
				getWidth(),
                getHeight(),
                Bitmap.Config.ARGB_8888);
		Canvas bitmapCanvas=new Canvas(bitmap);
		// Drawing into the offscreen bitmap confines the erasing mask to this view's own pixels,
		// leaving whatever lies behind on the real canvas untouched.
		super.draw(bitmapCanvas);
		//绘制左上圆角
		drawTopLeft(bitmapCanvas);
		//绘制右上圆角
		drawTopRight(bitmapCanvas);
		//绘制左下圆角
		drawBottomLeft(bitmapCanvas);
		//绘制右下圆角
		drawBottomRight(bitmapCanvas);
		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		// Safe only on a software canvas, which draws the pixels at once; a hardware canvas keeps a
		// reference for the render thread, so there the bitmap is left to the garbage collector.
		// The bitmap is allocated on every frame.
		if (!canvas.isHardwareAccelerated()) {
			bitmap.recycle();
		}
	}

	private void drawTopLeft(Canvas bitmapCanvas) {
		// The path runs from (0,r) up to the corner, across to (r,0), and then along the
		// quarter-arc of the oval (0,0,2r,2r) from -90° back toward 180°. That encloses the corner
		// square minus the disc. For example, r=30 erases a 30x30 square minus a quarter circle.
		Path path =new Path();
		path.moveTo(0,radiusY);
		path.lineTo(0,0);
		path.lineTo(radiusX,0);
		path.arcTo(new RectF(0, 0, radiusX*2, radiusY*2),-90,-90);
		path.close();
		bitmapCanvas.drawPath(path, maskPaint);

	}
	private void drawBottomLeft(Canvas bitmapCanvas) {
		// Mirror of the top-left wedge, anchored at the bottom edge. The arc runs from 90° to 180°
		// in the oval that touches the bottom-left corner.
		Path path =new Path();
		path.moveTo(0,getHeight()-radiusY);
		path.lineTo(0,getHeight());
		path.lineTo(radiusX,getHeight());
		path.arcTo(new RectF(0,getHeight()-radiusY*2, 0+radiusX*2, getHeight()), 90, 90);
		path.close();
		bitmapCanvas.drawPath(path, maskPaint);

	}
	private void drawBottomRight(Canvas bitmapCanvas) {
		// The arc runs from 0° to 90° in the oval that touches the bottom-right corner, closing
		// the wedge between the corner and the curve.
		Path path =new Path();
		path.moveTo(getWidth()-radiusX,getHeight());
		path.lineTo(getWidth(),getHeight());
		path.lineTo(getWidth(),getHeight()-radiusY);
		path.arcTo(new RectF(getWidth()-radiusX*2, getHeight()-radiusY*2, getWidth(), getHeight()), 0, 90);
		path.close();
		bitmapCanvas.drawPath(path, maskPaint);
	}

	private void drawTopRight(Canvas bitmapCanvas) {
		// The arc runs from -90° to 0° in the oval that touches the top-right corner.
		Path path =new Path();
		path.moveTo(getWidth(),radiusY);
		path.lineTo(getWidth(),0);
		path.lineTo(getWidth()-radiusX,0);
		path.arcTo(new RectF(getWidth()-radiusX*2, 0, getWidth(), 0+radiusY*2), -90, 90);
		path.close();
		bitmapCanvas.drawPath(path, maskPaint);
	}
	
	
	

}
