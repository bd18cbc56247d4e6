/*
 * A WebView that reports possible scale changes to a ScaleChangedListener. The listener fires when
 * a touch ends and just before each zoomIn or zoomOut call. Zoom support in the settings is off,
 * and getHandler is redirected to a Handler injected by setHandler.
 */
package com.obdera.chinaacc.assistant.search.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 获得ScaleChanged事件
 */
public class QuestionScaleImageView extends WebView {

	private Handler handler;
	private long startTime = 0;
	private long endTime = 0;

	public void setHandler(Handler h) {
		handler = h;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	private ScaleChangedListener scaleListener;

	public QuestionScaleImageView(Context context) {
		super(context);
		WebSettings s = getSettings();
		s.setSaveFormData(false);
		s.setSavePassword(false);
		s.setSupportZoom(false);// 是否支持缩放
		s.setLoadWithOverviewMode(true);
	}

	public QuestionScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings s = getSettings();
		s.setSaveFormData(false);
		s.setSavePassword(false);
		s.setSupportZoom(false);// 是否支持缩放
		s.setLoadWithOverviewMode(true);
	}

	public QuestionScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		WebSettings s = getSettings();
		s.setSaveFormData(false);
		s.setSavePassword(false);
		s.setSupportZoom(false);// 是否支持缩放
		s.setLoadWithOverviewMode(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// The action is not masked, so only the final pointer lifting matches; a second finger's
		// ACTION_POINTER_UP does not.
		case MotionEvent.ACTION_UP:
			if (scaleListener != null)
				scaleListener.onScaleChanged();
			break;
		}
		super.onTouchEvent(event);

		// Always consumes the event, whatever the WebView's own handling returned.
		return true;
	}

	public void setScaleChangedListener(ScaleChangedListener l) {
		scaleListener = l;
	}

	@Override
	public boolean zoomIn() {
		// Fires before the zoom is applied, so a listener that reads the scale right away still
		// sees the old value.
		if (scaleListener != null)
			scaleListener.onScaleChanged();
		boolean result = super.zoomIn();
		return result;
	}

	@Override
	public boolean zoomOut() {
		if (scaleListener != null)
			scaleListener.onScaleChanged();
		boolean result = super.zoomOut();
		return result;
	}

	/**
	 * 获得ScaleChanged事件
	 */
	public interface ScaleChangedListener {
		void onScaleChanged();
	}
}
