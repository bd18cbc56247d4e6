/*
 * Covers the layout with a dark translucent layer that has a clear circle cut out at a chosen
 * center and radius, and places an image from a drawable over that circle. setHighlight stores the
 * circle and adds the image view. On each draw, onDraw builds a full-size bitmap, fills it with
 * black, clears the circle with a CLEAR transfer mode and draws the result. Until setHighlight is
 * called the circle is at (0, 0) with radius 0, so the whole area is dark.
 */
package com.obdera.chinaacc.assistant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.assistant.R;

/**
 * 半透明遮罩 Layout，在指定位置挖出圆形高亮区域
 * 
 */
@SuppressLint("DrawAllocation")
public class GrayRelativeLayout extends RelativeLayout {
    public ImageView maskView;
    private Paint bitmapPaint;
    private Paint holePaint;
    private final int shapeType = 2;
    private int highlightX;
    private int highlightY;
    private int highlightRadius;
    
    public GrayRelativeLayout(Context context) {
        super(context);
        this.initPaints();
    }

    public GrayRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaints();
    }

    public GrayRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initPaints();
    }

    private void initPaints() {
        this.bitmapPaint = new Paint();
        this.holePaint = new Paint();
        holePaint.setAntiAlias(true);
        holePaint.setColor(android.graphics.Color.TRANSPARENT);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        holePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        holePaint.setStrokeWidth(2);
        // Giving the layout a background drawable, even a transparent one, lets a ViewGroup's
        // onDraw run at all.
        setBackgroundColor(Color.parseColor("#00000000"));
    }

    /**
     * Every pixel is replaced, so the result is a new bitmap of the same size filled with black at
     * alpha 153 of 255, whatever the input held.
     */
    private Bitmap darkenBitmap(Bitmap bitmap) {
        int[] argbArray = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(argbArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                argbArray[y * bitmap.getWidth() + x] = Color.argb(153, 0, 0, 0);
            }
        }
        bitmap = Bitmap.createBitmap(argbArray, 0, bitmap.getWidth(), bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    public void setHighlight(int left, int top, int radius) {
        this.highlightX = left;
        this.highlightY = top;
        this.highlightRadius = radius;
        maskView = new ImageView(this.getContext());
        maskView.setBackgroundResource(R.drawable.guide_mask);
        this.addView(maskView);
        LayoutParams layoutParams = (LayoutParams) maskView.getLayoutParams();
        if (layoutParams != null) {
            // The margins put the image's top-left corner at the circle's bounding box: center
            // (100, 200) with radius 30 gives margins 70 and 170 and a 62 px square, and the extra
            // 2 px match the hole paint's stroke width.
            layoutParams.leftMargin = left - radius;
            layoutParams.topMargin = top - radius;
            layoutParams.height = 2 * radius + 2;
            layoutParams.width = 2 * radius + 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            /**
             * 衬底变灰色
             */
            Bitmap bitmap = Bitmap.createBitmap(this.getMeasuredWidth(), this.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            bitmap = darkenBitmap(bitmap);
            // A bitmap created from a pixel array is immutable and a Canvas needs a mutable one,
            // so the hole is cut into a copy.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            /**
             * 打孔
             */
            drawHoleWithFixedPos(bitmap);
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        } catch (Exception e) {
            // Before layout the measured size is 0, createBitmap throws, and this catch leaves
            // that frame without the overlay.
            e.printStackTrace();
        }
    }

    private void drawHoleWithFixedPos(Bitmap bitmap) {
        new Canvas(bitmap).drawCircle(this.highlightX, this.highlightY, highlightRadius, holePaint);
    }
}
