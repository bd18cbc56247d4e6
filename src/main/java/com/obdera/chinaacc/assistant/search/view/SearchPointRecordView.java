/*
 * A controller, not a View, for the search history panel of one search key. It inflates its own
 * layout, loads recent searches from PointSearchDao, and switches between an empty message and a
 * list of records. Tapping a record hands its text to OnRecordClickListener. The clear button
 * deletes the key's records from the store and reloads. The constructor runs setup in a fixed
 * order, and callers embed the panel through getRootView.
 */
package com.obdera.chinaacc.assistant.search.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.search.history.PointSearchDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识点历史记录view
 */
public class SearchPointRecordView {

	private View rootView;
	private LinearLayout noRecordLayout;
	private LinearLayout recordLayout;
	private ListView recordListView;
	/**
	 * Replaced on each refresh with the list from the store; the adapter reads this field at call
	 * time, so it shows the latest list.
	 */
	private List<String> records = new ArrayList<String>();
	private RecordAdapter adapter;
	private Context context;
	private PointSearchDao historyStore;
	private Button clearButton;
	/**
	 * Public; changing it and then calling refresh shows another key's history.
	 */
	public String searchKey;

	/**
	 * 点击监听
	 */
	private OnRecordClickListener listener;

	public SearchPointRecordView(Context context,
			OnRecordClickListener listener,String key) {
		this.context = context;
		this.listener = listener;
		this.searchKey = key;
		// Order matters: this inflates rootView, bindViews looks up children in it, setListeners
		// needs those views, and refresh needs all of them.
		initHistoryStore();
		bindViews();
		setListeners();
		refresh();
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * 搜索记录存储和展示
	 */
	private void initHistoryStore() {
		historyStore = new PointSearchDao(context);
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflate.inflate(R.layout.view_search_point_record, null);
	}

	private void bindViews() {
		noRecordLayout = (LinearLayout) rootView
				.findViewById(R.id.no_record_lay);
		recordLayout = (LinearLayout) rootView.findViewById(R.id.record_lay);
		recordListView = (ListView) rootView
				.findViewById(R.id.search_point_record_listView);
		clearButton = (Button) rootView.findViewById(R.id.search_clear_btn);
	}

	private void setListeners() {
		recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (listener != null) {
					// Position maps straight to records because no header views are added to this
					// list.
					listener.onRecordClick(records.get(position));
				}
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Stored records are deleted first, so the refresh below reloads an empty list and
				// shows the empty layout.
				historyStore.deleteRecords(searchKey);
				records.clear();
				refresh();
			}
		});
	}

	public void refresh() {
		records = historyStore.loadRecentSearches(searchKey);
		// A null result and an empty list both take the empty branch.
		if (records == null || records.size() < 1) {
			showEmpty();
		} else {
			showRecords();
			// A new adapter is set each time rather than notifying the old one.
			adapter = new RecordAdapter();
			recordListView.setAdapter(adapter);
		}
	}

	public void showRecords() {
		noRecordLayout.setVisibility(View.GONE);
		recordLayout.setVisibility(View.VISIBLE);
	}

	public void showEmpty() {
		noRecordLayout.setVisibility(View.VISIBLE);
		recordLayout.setVisibility(View.GONE);
	}

	public interface OnRecordClickListener {
		/**
		 * 点击了某条记录
		 * 
		 * @param s
		 *            点击记录的内容
		 */
		void onRecordClick(String s);
	}

	/**
	 * 记录显示适配器
	 */
	class RecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses rows: a new row gets a holder stored as its tag, and a recycled row returns
			// that holder, so findViewById runs once per row view.
			RecordViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_search_record_list, null);
				holder = new RecordViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.point_name);
				convertView.setTag(holder);
			} else {
				holder = (RecordViewHolder) convertView.getTag();
			}
			holder.nameView.setText(records.get(position));
			return convertView;
		}

		class RecordViewHolder {
			public TextView nameView;
		}
	}
}
