/*
 * Inflates the no-data panel and turns a tap on its feedback area into a first-question request on
 * ScanFaqAskActivity.
 */
package com.obdera.chinaacc.assistant.search.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.ui.ModelApplication;
import com.obdera.chinaacc.assistant.search.bean.ScanFaq;
import com.obdera.chinaacc.assistant.search.ui.ScanFaqAskActivity;

public class ScanNoDataView implements View.OnClickListener{

    private Context context;
    public ModelApplication app;
    private View rootView;
    private LinearLayout feedbackLayout;

    public View getView() {
        return rootView;
    }

    /**
     * The view is inflated and its click wired during construction; the application context must
     * be a ModelApplication.
     */
    public ScanNoDataView(Context context){
        this.context = context;
        app =(ModelApplication) this.context.getApplicationContext();
        initView();
        bindClick();
    }

    private void initView(){
        rootView = LayoutInflater.from(context).inflate(R.layout.view_scan_no_data, null);
        feedbackLayout = (LinearLayout) rootView.findViewById(R.id.feedbackLay);
    }

    private void bindClick(){
        feedbackLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedbackLay:
                // Sends faqType "3" with a new ScanFaq that carries only the current book name.
                // The context is cast to Activity to start the page for a result with request code
                // 200, so it must be an Activity.
                Bundle bundle = new Bundle();
				bundle.putString("faqType", "3");
				bundle.putString("askOrAgainAsk", "0");	//追问还是第一次提问
				ScanFaq faq = new ScanFaq();
				faq.setBookName(app.getStudyProfile().getBookName());
				bundle.putSerializable("scanFaq", faq);
				Intent intent2 = new Intent(context, ScanFaqAskActivity.class);
				intent2.putExtras(bundle);
				((Activity) context).startActivityForResult(intent2, 200);
                break;
        }
    }


}
