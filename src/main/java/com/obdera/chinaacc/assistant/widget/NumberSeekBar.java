/*
 * A SeekBar that prints a number, leftValue plus the current progress, near its thumb. The number
 * appears inside a bubble image above the thumb while the value is changing, and as plain text
 * otherwise. Padding comes from the bubble size plus caller-supplied extra padding, so the bubble
 * stays inside the view at both ends of the track. The change listener and setProgress switch the
 * bubble on and off through drawTopView, and onDraw places the bubble and text from the thumb's
 * current bounds.
 */
package com.obdera.chinaacc.assistant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.obdera.chinaacc.assistant.R;

/**
 * 显示数值的进度条
 * 
 */
public class NumberSeekBar extends SeekBar {

	private int topPadding;
	private int leftPadding;
	private int rightPadding;
	private int bottomPadding;
	private String bookPage;
	private float textWidth;
	private float bitmapWidth;
	private float bitmapHeight;
	private Paint textPaint;
	private Resources resources;
	private Bitmap bubbleBitmap;
	/**
	 * setPadding passes through only while this is true, and applyPadding and setPaddings raise it
	 * around their own call, so padding set from outside after construction is ignored. While the
	 * SeekBar constructor runs, this initializer has not yet applied, so the flag reads false
	 * then.
	 */
	private boolean paddingLocked = true;
	private int textPaddingLeft;
	private int textPaddingTop;
	private int imagePaddingLeft;
	private int imagePaddingTop;
	private int textSize = 13;
	private int leftValue;
	private boolean drawTopView = false;

	public NumberSeekBar(Context context) {
		super(context);
		init();
	}

	public NumberSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NumberSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		if (paddingLocked) {
			super.setPadding(left, top, right, bottom);
		}

	}

	/**
	 * The bubble is loaded before applyPadding because the padding is computed from its size.
	 */
	private void init() {
		resources = getResources();
		loadBitmap();
		initPaint();
		applyPadding();
		addSeekListener();
	}

	private void initPaint() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextSize(textSize);
		textPaint.setColor(Color.RED);
	}

	private void loadBitmap() {
		bubbleBitmap = BitmapFactory.decodeResource(resources,
				R.drawable.chat_history_msg);
		if (bubbleBitmap != null) {
			bitmapWidth = bubbleBitmap.getWidth();
			bitmapHeight = bubbleBitmap.getHeight();
		} else {
			bitmapWidth = 0f;
			bitmapHeight = 0f;
		}
	}

	private void addSeekListener() {
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				drawTopView = false;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Any progress change shows the bubble, and it hides again when the user releases
				// the thumb.
				drawTopView = true;

			}
		});
	}

	public void setIsDrawTopViwe(boolean draw) {
		drawTopView = draw;
	}

	public String getBookPage() {
		return bookPage;
	}

	@Override
	@SuppressLint("NewApi")
	protected synchronized void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);

			Rect r = getThumb().getBounds();
			// bookPage is the number shown: leftValue 1 and progress 4 give "5"; getBookPage
			// returns the value from the last draw.
			bookPage = "" + (leftValue + getProgress());
			textWidth = textPaint.measureText(bookPage);
			if (drawTopView) {
				// The bubble's left edge is the thumb's left bound plus image padding, left
				// padding and a fixed 18 px. The text starts at half the bubble width minus half
				// the text width past the thumb's left bound, plus padding, then moves 15 px more.
				float leftBitmap = Math.abs(r.left) + imagePaddingLeft + leftPadding
						+ 18;
				float topBitmap = imagePaddingTop + topPadding;

				float leftText = Math.abs(r.left) + (bitmapWidth / 2)
						- (textWidth / 2) + textPaddingLeft + leftPadding;
				float topText = textPaddingTop + topBitmap
						+ (float) (bitmapHeight / 2) + (getTextHei() / 4);
				canvas.drawBitmap(bubbleBitmap, leftBitmap, topBitmap,
						textPaint);
				canvas.drawText(bookPage, leftText + 15, topText, textPaint);
			} else {
				String drawText = bookPage;

				// Without the bubble, the text sits below the band reserved for the bubble's
				// height, half a thumb height down plus a quarter of the text height.
				float leftText = Math.abs(r.left) + (getBitmapWidth() / 2)
						- (textWidth / 2) + Math.abs(imagePaddingLeft) + 9;
				float topBitmap = bitmapHeight + Math.abs(imagePaddingTop);
				float topText = topBitmap + (r.height() / 2)
						+ (getTextHei() / 4) + 4;
				canvas.drawText(drawText, leftText, topText, textPaint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// This is cleared after super.setProgress because the listener can set the flag true while
		// the progress changes, so progress set from code shows no bubble.
		drawTopView = false;
	}

	private void applyPadding() {
		// Top padding reserves the bubble's height and each side reserves half its width: a 60 x
		// 40 bubble with no extra padding gives left 30, top 40 and right 30.
		int top = getBitmapHeigh() + topPadding;
		int left = getBitmapWidth() / 2 + leftPadding;
		int right = getBitmapWidth() / 2 + rightPadding;
		int bottom = bottomPadding;
		paddingLocked = true;
		this.setPadding(left, top, right, bottom);
		paddingLocked = false;
	}

	public void setBitmap(int i) {
		bubbleBitmap = BitmapFactory.decodeResource(resources, i);
		// If decoding fails the sizes become 0, so the padding falls back to the extra padding
		// alone.
		if (bubbleBitmap != null) {
			bitmapWidth = bubbleBitmap.getWidth();
			bitmapHeight = bubbleBitmap.getHeight();
		} else {
			bitmapWidth = 0f;
			bitmapHeight = 0f;
		}
		applyPadding();
	}

	public void setPaddings(int left, int top, int right, int bottom) {
		topPadding = top;
		leftPadding = left;
		rightPadding = right;
		bottomPadding = bottom;
		int leftPad = getBitmapWidth() / 2 + left;
		int topPad = getBitmapHeigh() + top;
		int rightPad = getBitmapWidth() / 2 + right;
		paddingLocked = true;
		this.setPadding(leftPad, topPad, rightPad, bottom);
		paddingLocked = false;
	}

	public void setTextSize(int size) {
		textSize = size;
		textPaint.setTextSize(size);
	}

	public void setTextColor(int idColor) {
		textPaint.setColor(idColor);
	}

	public void setTextPadding(int top, int left) {
		textPaddingLeft = left;
		textPaddingTop = top;
	}

	public void setImagePadding(int top, int left) {
		imagePaddingLeft = left;
		imagePaddingTop = top;
	}

	private int getBitmapWidth() {
		return (int) Math.ceil(bitmapWidth);
	}

	private int getBitmapHeigh() {
		return (int) Math.ceil(bitmapHeight);
	}

	private float getTextHei() {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Height from the font's top to its descent, rounded up, plus 2 px.
		return (float) Math.ceil(fm.descent - fm.top) + 2;
	}

	public int getTextpaddingleft() {
		return textPaddingLeft;
	}

	public int getTextpaddingtop() {
		return textPaddingTop;
	}

	public int getImagepaddingleft() {
		return imagePaddingLeft;
	}

	public int getImagepaddingtop() {
		return imagePaddingTop;
	}

	public int getTextsize() {
		return textSize;
	}

	public void setLeftValue(int leftValue2) {
		leftValue = leftValue2;

	}
}
