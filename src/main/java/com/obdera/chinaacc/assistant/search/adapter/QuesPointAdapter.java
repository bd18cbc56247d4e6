/*
 * Shows questions that share a knowledge point as rows of content text. Tapping a row opens
 * ScanQuesDetailAct, with the tapped QuestionBean passed as the "question" extra. Rows are reused,
 * so each getView call rebinds both the text and the click listener. Child views come through the
 * nested ViewCache, which keeps found views in a SparseArray stored as the row tag.
 */
package com.obdera.chinaacc.assistant.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.search.bean.QuestionBean;
import com.obdera.chinaacc.assistant.search.ui.ScanQuesDetailAct;

import java.util.List;

/**
 * 同知识点
 *
 */
public class QuesPointAdapter extends BaseAdapter {

	private Context context;
	private List<QuestionBean> items;

	public QuesPointAdapter(Context context, List<QuestionBean> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, giving zero rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {

		Object obj = null;
		try{
			// A null list or an out-of-range position is swallowed here and getItem returns null.
			obj = items.get(position);
		}catch(Exception e){

		}

		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// question is final so the click listener created below captures this row's bean.
		// getContent is called on it directly, so getItem must return a bean for every position
		// below getCount.
		final QuestionBean question = (QuestionBean) getItem(position);
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_ques_point, null);
		}
		// 复用的条目每次绑定当前题目
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ScanQuesDetailAct.class);
				intent.putExtra("question", question);
				context.startActivity(intent);
			}
		});
		TextView text = ViewCache.<TextView>findCachedView(convertView, R.id.tv_quesContent_point);
		text.setText(question.getContent());
		return convertView;
	}
	public void setItems(List<QuestionBean> items){
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Uses the same lookup cache as OptionAdapter: the first lookup of an id uses findViewById,
	 * and later ones read the SparseArray held in the view's tag.
	 */
	public static class ViewCache{
		@SuppressWarnings("unchecked")
		public static <T extends View> T  findCachedView(View parent,int id) {
			SparseArray<View> holder = (SparseArray<View>) parent.getTag();
			if(holder==null)
			{
				holder = new SparseArray<View>();
				parent.setTag(holder);
			}
			View childView = holder.get(id);
			if (childView == null) {
				childView = parent.findViewById(id);
				holder.put(id, childView);
			}

			return (T) childView;
		}
	}
}
