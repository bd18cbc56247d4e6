/*
 * Lists ScanPoint entries as rows that hold only the point name. Rows are inflated from
 * item_scan_point_list and reused through a PointListHolder kept in the row tag.
 */
package com.obdera.chinaacc.assistant.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.search.bean.ScanPoint;

import java.util.List;

public class ScanPointListAdapter extends BaseAdapter {

	private List<ScanPoint> items;
	private Context context;

	public ScanPointListAdapter(List<ScanPoint> items, Context context) {
		super();
		this.items = items;
		this.context = context;
	}

	public void setItems(List<ScanPoint> items) {
		// Only swaps the reference: the list redraws once the caller runs notifyDataSetChanged,
		// and a null list makes getCount throw.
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

		PointListHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_scan_point_list, null);
			holder = new PointListHolder();
			holder.pointName = (TextView) convertView
					.findViewById(R.id.scan_point_name_txt);
			convertView.setTag(holder);
		} else {
			// Recycled rows reuse the holder from the tag instead of searching the view tree
			// again.
			holder = (PointListHolder) convertView.getTag();
		}
		holder.pointName.setText(items.get(position).getPointName());
		return convertView;
	}

	class PointListHolder {
		public TextView pointName;
	}
}
