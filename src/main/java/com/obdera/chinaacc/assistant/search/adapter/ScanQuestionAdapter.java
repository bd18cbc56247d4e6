/*
 * Lists ScanQuestion entries as numbered rows. Each row shows "题目" and its 1-based number before
 * the content, rendered with Html.fromHtml, and every row but the last has a divider below it.
 * Holders kept in the row tag save repeated view lookups.
 */
package com.obdera.chinaacc.assistant.search.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.search.bean.ScanQuestion;

import java.util.List;

public class ScanQuestionAdapter extends BaseAdapter {

	private List<ScanQuestion> items;
	private Context context;

	public ScanQuestionAdapter(List<ScanQuestion> items, Context context) {
		super();
		this.items = items;
		this.context = context;
	}

	public void setItems(List<ScanQuestion> items) {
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

		ScanQuestionHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_scan_question_list, null);
			holder = new ScanQuestionHolder();
			holder.contentText = (TextView) convertView
					.findViewById(R.id.scan_question_content);
			holder.divider = convertView.findViewById(R.id.quest_line);
			convertView.setTag(holder);
		} else {
			holder = (ScanQuestionHolder) convertView.getTag();
		}
		//在内容前面加题目序号
		String content = "题目"+(position+1)+" "+items.get(position).getContent();
		// Position 0 becomes "题目1 " followed by the content. Because the whole string goes through
		// Html.fromHtml, markup in the content is rendered rather than shown.
		holder.contentText.setText(Html.fromHtml(content));
		// Recycled rows keep their old divider state, so both branches set it on every bind. With
		// 4 items, only row 3 hides the divider.
		if(items.size() == 1 || position == items.size() - 1){
			holder.divider.setVisibility(View.INVISIBLE);
		}else{
			holder.divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public class ScanQuestionHolder {
		public TextView contentText;
		View divider;
	}

}
