/*
 * Wraps an inflated layout that holds a WebView for question HTML and a clicker view over it.
 * Tapping the clicker opens ShowImageActivity with the string last given to setContent. loadHtml
 * and setInitialScale pass straight to the WebView. Each draw paints a black-shadowed rectangle at
 * the WebView's current bounds to frame it. The displayed HTML and the content sent on click are
 * set separately, so callers must supply both.
 */
package com.obdera.chinaacc.assistant.search.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.search.ui.ShowImageActivity;

@SuppressLint("NewApi")
public class ExamImageView extends LinearLayout {
	private WebView webView;
	private View clicker;
	private Paint shadowPaint;
	/**
	 * Sent as the "content" extra on click; null until setContent is called.
	 */
	private String content;
	private Rect rect;

	/**
	 * Copied from the WebView's bounds on every draw.
	 */
	int left;
	int top;
	int right;
	int bottom;

	public ExamImageView(Context context) {
		super(context);
		init();
	}

	public ExamImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExamImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		shadowPaint = new Paint();
		rect = new Rect();

		// Must run before bindClick and the WebView settings below, since it assigns the webView
		// and clicker fields they use.
		inflateLayout();
		bindClick();

		// Giving the layout a background makes it draw itself, so onDraw below is called to paint
		// the shadow.
		this.setBackgroundResource(android.R.color.transparent);

		WebSettings s = webView.getSettings();
		s.setSaveFormData(false);
		s.setSavePassword(false);
		s.setSupportZoom(false);// 是否支持缩放
		s.setLoadWithOverviewMode(true);

	}

	private void bindClick() {
		clicker.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), ShowImageActivity.class);
				intent.putExtra("content", content);

				getContext().startActivity(intent);
			}
		});
	}

	private void inflateLayout() {
		LayoutInflater inflate = LayoutInflater.from(getContext());
		View v = inflate.inflate(R.layout.view_exam_image_view, null);
		addView(v);

		webView = (WebView) v.findViewById(R.id.exam_image_view_webview);
		clicker = v.findViewById(R.id.exam_image_view_clicker);
	}

	public void loadHtml(String baseUrl, String data, String mimType, String encoding, String failUrl) {
		webView.loadDataWithBaseURL(baseUrl, data, mimType, encoding, failUrl);
	}

	public void setInitialScale(int init){
		webView.setInitialScale(init);
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Shadow of radius 8, offset 5 right and 2 down, so it shows mainly along the right and
		// bottom edges of the WebView.
		shadowPaint.setShadowLayer(
				8f,
				5f,
				2f,
				getContext().getResources().getColor(R.color.black)
				);
		left = webView.getLeft();
		top = webView.getTop();
		right = webView.getRight();
		bottom = webView.getBottom();
		
		
		rect.set(left, top, right, bottom);

		canvas.drawRect(rect, shadowPaint);
		// Children are drawn after onDraw, so the WebView covers the rectangle and only its shadow
		// edge stays visible.
		super.onDraw(canvas);
	}
}
