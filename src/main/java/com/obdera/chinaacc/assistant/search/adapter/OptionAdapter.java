/*
 * Binds a list of QuesOption values to rows that show the option label followed by ". " and the
 * option body, which is rendered through SearchExamContentView. Rows are inflated from item_option
 * once and then reused. Child views are found through ViewCache, which keeps them in a SparseArray
 * stored as the row's tag. setItems swaps the list and triggers a redraw.
 */
package com.obdera.chinaacc.assistant.search.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.search.bean.QuesOption;
import com.obdera.chinaacc.assistant.search.view.SearchExamContentView;

import java.util.List;

/**
 * 选项处理
 *
 */
public class OptionAdapter extends BaseAdapter {

	private Context context;
	private List<QuesOption> items;

	public OptionAdapter(Context context, List<QuesOption> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter reports zero rows before data is set.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {

		Object obj = null;
		// Any failure, such as a null list or an out-of-range position, is swallowed and getItem
		// yields null.
		try{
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

		QuesOption item = (QuesOption) getItem(position);

		// When a position has no item, getView returns null instead of a row view.
		if(item == null){
			convertView = null;
		}else{
			if(convertView == null){
				convertView = View.inflate(context, R.layout.item_option, null);
			}

			//选项名称
			ViewCache.<TextView>findCachedView(convertView, R.id.tv_optionValue).setText(item.getQuesValue()+". ");
			//选项内容
			SearchExamContentView contentView = ViewCache.<SearchExamContentView>findCachedView(convertView, R.id.secv_option);
			contentView.setContent(item.getQuesOption());
		}
		return convertView;
	}
	public void setItems(List<QuesOption> items){
		this.items = items;
		notifyDataSetChanged();
	}
	/**
	 * Caches child lookups for each row. The first call for an id runs findViewById and stores the
	 * result in a SparseArray kept as the row's tag; later calls read it from there. The row's tag
	 * must hold nothing else, or the cast fails.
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
