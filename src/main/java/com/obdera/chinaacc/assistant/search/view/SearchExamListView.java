/*
 * Lays out one question as a ListView. A header shows the type and the question text, option rows
 * come from OptionAdapter, and a footer with the answer and analysis can be shown or hidden. setUp
 * passes a QuestionBean's fields through formatText into the embedded SearchExamContentViews, and
 * each of those picks text or web display. The adapter is created on the first setUp and
 * afterwards only receives new options.
 */
package com.obdera.chinaacc.assistant.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.lib.util.StringUtils;
import com.obdera.chinaacc.assistant.search.adapter.OptionAdapter;
import com.obdera.chinaacc.assistant.search.bean.QuestionBean;

/**
 * 按块显示试题内容
 */
public class SearchExamListView extends ListView {
	private LayoutInflater inflater;
	private View headerView;
	private View footerView;
	private OptionAdapter adapter;

	private SearchExamContentView questionView;
	private SearchExamContentView answerView;
	private SearchExamContentView analysisView;
	private TextView typeView;

	public SearchExamListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SearchExamListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchExamListView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// The header goes in before the footer; both are added before any adapter, which setUp
		// sets later.
		addHeader();
		addFooter();
	}

	private void addFooter() {
		if (inflater == null)
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		footerView = inflater.inflate(R.layout.view_foot_ques, null);
		answerView = (SearchExamContentView) footerView.findViewById(R.id.secv_answer);
		analysisView = (SearchExamContentView) footerView.findViewById(R.id.secv_analysis);
		addFooterView(footerView);
	}

	private void addHeader() {
		if (inflater == null)
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Guarded so the header is inflated only once; the footer inflates a new view on each
		// addFooter call.
		if (headerView == null) {
			headerView = inflater.inflate(R.layout.view_head_ques, null);

			typeView = (TextView) headerView.findViewById(R.id.tv_type_ques);
			questionView = (SearchExamContentView) headerView.findViewById(R.id.secv_content);
		}
		
		addHeaderView(headerView);
	}

	public void setFootVisibility(int visibility){
		footerView.setVisibility(visibility);
	}
	
	public void toggleFooter(){
		int visibility = footerView.getVisibility();
		// Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
		footerView.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
	
	public void setUp(QuestionBean bean) {
		// A null bean leaves the previous question on screen.
		if (bean != null) {
			typeView.setText(formatText(bean.getViewTypeName()));
			questionView.setContent(formatText(bean.getContent()));
			answerView.setContent(formatText(bean.getAnswer()));
			analysisView.setContent(formatText(bean.getAnalysis()));

			if (adapter != null) {
				adapter.setItems(bean.getOptions());
			} else {
				adapter = new OptionAdapter(getContext(), bean.getOptions());
				setAdapter(adapter);
			}
		}
	}

	/**
	 * Never returns empty input unchanged. This matters because SearchExamContentView.setContent
	 * skips empty input and would keep the previous question's text. E.g. " null " trims to "null"
	 * and becomes the placeholder.
	 */
	public String formatText(String s){
		if(StringUtils.isEmpty(s) || "null".equals(s.trim()))
			return "暂无";
		return s.trim();
	}
}
