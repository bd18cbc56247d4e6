/*
 * Binds rows of a push-history cursor to list item views, filling title, message, a relative time
 * and a state marker from the cursor's current row. newView only inflates the item layout, and
 * bindView looks the four text views up each time, so the cursor must have title, message, date
 * and state columns.
 */
package com.obdera.frame.jpush.history;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.obdera.R;

/**
 * 消息列表适配器
 * 
 */
class HistoryCursorAdapter extends CursorAdapter {

	public HistoryCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView content = (TextView) view.findViewById(R.id.content);
		TextView time = (TextView) view.findViewById(R.id.time);
		TextView state = (TextView) view.findViewById(R.id.state);
		title.setText(cursor.getString(cursor.getColumnIndex("title")));
		content.setText(cursor.getString(cursor.getColumnIndex("message")));
		// The date column holds epoch milliseconds, which are formatted relative to the current
		// clock time.
		time.setText(RelativeTimeFormatter.formatRelative(cursor.getLong(cursor.getColumnIndex("date"))));
		int s = cursor.getInt(cursor.getColumnIndex("state"));
		// A state of 0 shows the marker and any other value hides it; both branches are needed
		// because recycled views keep their previous row's visibility.
		if (s == 0) {
			state.setVisibility(View.VISIBLE);
		} else {
			state.setVisibility(View.GONE);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = View.inflate(context, R.layout.jpush_msg_list_item, null);
		return view;
	}
}
