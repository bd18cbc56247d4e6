/*
 * Base list fragment that inflates its own layout, adds vertical header and footer LinearLayouts
 * to the list, and shows a text view with configurable text while the list is empty. The header
 * and footer view lists are read only in onCreateView. setEmptyText updates the shown text at once
 * when a view exists; otherwise the stored text is applied on the next onCreateView.
 */
package com.obdera.frame.jpush.history;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.R;

import java.util.ArrayList;

public class HistoryListFragment extends ListFragment {
	private CharSequence emptyText = "暂无数据";
	private ArrayList<View> headerViews = new ArrayList<View>();
	private ArrayList<View> footerViews = new ArrayList<View>();
	private LinearLayout headerLayout;
	private LinearLayout footerLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.jpush_fragment_list, null);
		ListView list = (ListView) view.findViewById(android.R.id.list);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		this.headerLayout = new LinearLayout(this.getActivity());
		this.footerLayout = new LinearLayout(this.getActivity());
		this.headerLayout.setOrientation(LinearLayout.VERTICAL);
		this.footerLayout.setOrientation(LinearLayout.VERTICAL);
		for (View view2 : this.headerViews) {
			this.headerLayout.addView(view2);
		}
		for (View view2 : this.footerViews) {
			this.footerLayout.addView(view2);
		}
		// One header and one footer layout are always added, even with no views inside, so adapter
		// rows start at list position 1.
		list.addHeaderView(this.headerLayout);
		list.addFooterView(this.footerLayout);
		tv.setText(this.emptyText);
		list.setEmptyView(tv);
		return view;
	}

	public void setEmptyText(CharSequence text) {
		this.emptyText = text;
		// Before onCreateView, getView() is null and only the field is updated.
		if (getView() != null) {
			((TextView) getView().findViewById(R.id.tv)).setText(text);
		}
	}
}
