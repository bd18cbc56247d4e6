/*
 * Shows one question section in one of two ways. Text that looks like HTML or holds a link goes
 * into an ExamImageView, which is a WebView; anything else goes into a TextView rendered through
 * Html.fromHtml. Text color, size and initial content come from styled attributes or from setters.
 * Each non-empty setContent replaces the child shown before, reusing the same child instances.
 */
package com.obdera.chinaacc.assistant.search.view;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.util.ScreenUtils;
import com.obdera.lib.util.StringUtils;

/**
 * 根据试题主体内容个性化显示为TextView或者WebView
 */
public class SearchExamContentView extends LinearLayout {

	private int textColor;
	private float textSize;
	private String content;

	private TextView textView;
	private ExamImageView examImageView;

	public SearchExamContentView(Context context) {
		// This constructor reads no attributes, so textColor and textSize stay 0 until the setters
		// are called.
		super(context);
	}

	public SearchExamContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		Theme theme = getContext().getTheme();
		int[] resid = R.styleable.SearchExamContentView;
		TypedArray t = theme.obtainStyledAttributes(attrs, resid, 0, 0);
		try {
			textColor = t.getColor(0, Color.BLACK);
			// Converts the pixel dimension back to sp, since TextView.setTextSize(float) takes sp;
			// e.g. 32px at scaledDensity 2 gives 16. A result of 0 means unset.
			textSize = t.getDimension(1, 0) / getResources().getDisplayMetrics().scaledDensity;
			content = t.getString(2);

		} catch (Exception e) {
			t.recycle();
		}

		if (!StringUtils.isEmpty(content))
			setContent(content);
	}

	public void setContent(String content) {
		// Empty content is ignored, so the previous child stays on screen.
		if (!StringUtils.isEmpty(content)) {
			removeAllViews();
			content = content.trim();
			// "a<b>b</b>" has both markers and goes to the WebView; "x > y" lacks "</" and stays
			// text.
			if ((content.contains(">") && content.contains("</")) || (content.contains("http:/"))) {
				if (examImageView == null)
					examImageView = new ExamImageView(getContext());

				examImageView.setContent(content);
				examImageView.loadHtml(
						"",
						content,
						"text/html",
						"UTF-8",
						""
						);
				// The web child gets a fixed 200dp height whatever its content.
				addView(
						examImageView,
						LayoutParams.MATCH_PARENT,
						ScreenUtils.dpToPx(getContext(), 200)
						);
			} else {
				if (textView == null)
					textView = new TextView(getContext());
				
				textView.setTextColor(textColor);
				if (textSize > 0)
					textView.setTextSize(textSize);
				textView.setText(Html.fromHtml(content));
				addView(
						textView,
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT
						);
			}
		}
	}

	/**
	 * Applies on the next setContent, not to text already shown.
	 */
	public void setTextColor(int color) {
		textColor = color;
	}

	public void setTextSize(int size) {
		textSize = size;
	}
}
