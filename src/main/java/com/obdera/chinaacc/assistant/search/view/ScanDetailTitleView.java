/*
 * Provides a three-tab header (analysis, course, FAQ) and reports tab changes to an optional
 * TabListener. Clicking a button marks only that button as selected, calls the matching listener
 * method and sets the two dividers. The dividers follow one pattern: divider1 is shown only for
 * FAQ, and divider2 only for analysis.
 */
package com.obdera.chinaacc.assistant.search.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.obdera.chinaacc.assistant.R;

public class ScanDetailTitleView implements View.OnClickListener {
    private Context context;
    private View view;

    /**
     * May stay null; every click checks it before calling.
     */
    private TabListener tabListener;

    private Button analysisBtn;
    private Button courseBtn;
    private Button faqBtn;

    private View divider1;
    private View divider2;

    /**
     * Returns the root inflated in the constructor, for the caller to place in its layout.
     */
    public View getView() {
        return view;
    }

    public ScanDetailTitleView(Context context) {
        this.context = context;

        initViews();
        bindClicks();
    }

    private void initViews() {
        view = LayoutInflater.from(context).inflate(R.layout.view_scan_detail_title, null);
        analysisBtn = (Button) view.findViewById(R.id.analysisBtn);
        courseBtn = (Button) view.findViewById(R.id.courseBtn);
        faqBtn = (Button) view.findViewById(R.id.faqBtn);

        divider1 = view.findViewById(R.id.divider1);
        divider2 = view.findViewById(R.id.divider2);

        // The analysis tab starts selected, but no listener is called for this initial state.
        analysisBtn.setSelected(true);
    }

    private void bindClicks() {
        analysisBtn.setOnClickListener(this);
        courseBtn.setOnClickListener(this);
        faqBtn.setOnClickListener(this);
    }

    public void setTabListener(TabListener tabListener) {
        this.tabListener = tabListener;
    }

    /**
     * Every branch sets the selected state of all three buttons, so exactly one stays selected
     * after a click.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.analysisBtn:
                analysisBtn.setSelected(true);
                courseBtn.setSelected(false);
                faqBtn.setSelected(false);
                if (tabListener != null) {
                    tabListener.onAnalysisSelected();
                }
                // Hides the divider next to the selected analysis tab and shows the one between
                // course and FAQ.
                divider1.setVisibility(View.GONE);
                divider2.setVisibility(View.VISIBLE);
                break;
            case R.id.courseBtn:
                analysisBtn.setSelected(false);
                courseBtn.setSelected(true);
                faqBtn.setSelected(false);
                if (tabListener != null) {
                    tabListener.onCourseSelected();
                }
                // Both dividers touch the middle course tab, so both are hidden.
                divider1.setVisibility(View.GONE);
                divider2.setVisibility(View.GONE);
                break;
            case R.id.faqBtn:
                analysisBtn.setSelected(false);
                courseBtn.setSelected(false);
                faqBtn.setSelected(true);
                if (tabListener != null) {
                    tabListener.onFaqSelected();
                }
                divider1.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Changes only the label; the selection state stays as it was.
     */
    public void setAnalysisButtonText(String text) {
        analysisBtn.setText(text);
    }


    /**
     * Implemented by the screen that owns the header; each method runs after the button states are
     * updated.
     */
    public interface TabListener {
        public void onAnalysisSelected();

        public void onCourseSelected();

        public void onFaqSelected();
    }
}
