/*
 * Shows knowledge-point search results: a name, an importance rating, and counts of courses, FAQs
 * and e-books, with a divider below every row but the last. Row views are found once and kept in a
 * PointResultHolder tag.
 */
package com.obdera.chinaacc.assistant.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.search.bean.ScanPoint;

import java.util.List;

public class ScanPointResultAdapter extends BaseAdapter {

	private List<ScanPoint> items;
	private Context context;

	public ScanPointResultAdapter(List<ScanPoint> items, Context context) {
		super();
		this.items = items;
		this.context = context;
	}

	public void setItems(List<ScanPoint> items) {
		// Only swaps the reference; the list redraws after the caller runs notifyDataSetChanged.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PointResultHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_scan_point_result_list, null);
			holder = new PointResultHolder();
			holder.pointName = (TextView) convertView
					.findViewById(R.id.search_point_name);
			holder.courseNum = (TextView) convertView
					.findViewById(R.id.search_course_num);
			holder.faqNum = (TextView) convertView
					.findViewById(R.id.search_faq_num);
			holder.bookNum = (TextView) convertView
					.findViewById(R.id.search_book_num);
			holder.importanceBar = (RatingBar) convertView.findViewById(R.id.point_importance_bar);
			holder.divider = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (PointResultHolder) convertView.getTag();
		}
		ScanPoint point = items.get(position);
		holder.pointName.setText(point.getPointName());
		// Each count is joined with a unit word; for example, a course count of 5 shows "5个课程".
		holder.courseNum.setText(point.getCourseCount() + "个课程");
		holder.faqNum.setText(point.getFaqCount() + "个答疑");
		holder.bookNum.setText(point.getBookCount() + "本电子书");
		// The importance value is used as the rating directly, with no scaling.
		holder.importanceBar.setRating(point.getImportance());
		// With one item, position 0 is also the last row. With 3 items, rows 0 and 1 show the
		// divider and row 2 hides it. INVISIBLE keeps the divider's space, and both branches set
		// the divider on every bind because recycled rows keep their old visibility.
		if(items.size() == 1 || position == items.size() - 1){
			holder.divider.setVisibility(View.INVISIBLE);
		}else{
			holder.divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class PointResultHolder {
		TextView pointName;
		RatingBar importanceBar;
		TextView courseNum;
		TextView faqNum;
		TextView bookNum;
		View divider;
	}

}
