/*
 * Lists push history rows from a content URI read from app config, newest first, and runs or
 * deletes the message behind a row. onActivityCreated resolves the URI and registers a
 * HistoryObserver, whose change notices reach messageHandler, which calls loadHistory, as onResume
 * also does. Each load sets a new adapter over a fresh cursor and closes the previous cursor.
 * onActivityCreated must run before loadHistory, since uri is null until then.
 */
package com.obdera.frame.jpush.history;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obdera.frame.config.AppConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.jpush.core.PushDispatcher;
import com.obdera.frame.jpush.core.PushMessage;
import com.obdera.frame.jpush.core.PushMessageParser;

/**
 * 消息列表fragment
 * 
 */
public class HistoryFragment extends HistoryListFragment {
	private Uri uri;
	private HistoryObserver observer;
	private Cursor historyCursor;
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only code 12357001 is handled; any other message code is ignored.
			switch (msg.what) {
			// history content changed, sent by HistoryObserver
			case 12357001:
				loadHistory();
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText("暂无消息");
		uri = Uri.parse(AppConfig.getInstance().getProperties().getProperty("URI_JPUSH_HISTORY"));
		ContentResolver resolver = this.getActivity().getContentResolver();
		observer = new HistoryObserver(messageHandler);
		// Registered with descendants set to true, so changes to URIs below the history URI also
		// trigger a reload.
		resolver.registerContentObserver(uri, true, observer);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Unregistering here stops the observer posting reloads after the list view is gone.
		if (observer != null)
			this.getActivity().getContentResolver().unregisterContentObserver(observer);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		getListView().setFadingEdgeLength(0);
		loadHistory();
	}

	public void loadHistory() {
		ContentResolver resolver = this.getActivity().getContentResolver();
		Cursor cursor = resolver.query(uri, null, null, null, "date DESC");
		HistoryCursorAdapter adapter = new HistoryCursorAdapter(this.getActivity(), cursor, true);
		getListView().setAdapter(adapter);
		// The old cursor is closed only after the list holds the new adapter, so the list never
		// binds from a closed cursor.
		if (historyCursor != null)
			historyCursor.close();
		historyCursor = cursor;
		registerForContextMenu(getListView());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		executeAction(position);
	}

	/**
	 * 执行指令
	 * 
	 * @param position
	 */
	public void executeAction(int position) {
		Cursor cursor = (Cursor) getListView().getItemAtPosition(position);
		String action = cursor.getString(cursor.getColumnIndex("action"));
		String data = cursor.getString(cursor.getColumnIndex("data"));
		String msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
		String title = cursor.getString(cursor.getColumnIndex("title"));
		// The title column is copied onto the parsed message before it is dispatched.
		PushMessage message = PushMessageParser.parse(action, data, msgId);
		message.title = title;
		PushDispatcher.execute(this.getActivity(), message);
		Logger.d("jpush", String.format("exeCommand action=%s,data=%s,msgId=%s.", action, data, msgId));
	}

	/**
	 * 删除列表项
	 * 
	 * @param position
	 *            删除第几项
	 * @return true 删除成功 false 删除失败
	 */
	public boolean deleteItem(int position) {
		boolean flag = false;
		Cursor cursor = (Cursor) getListView().getItemAtPosition(position);
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		ContentResolver resolver = this.getActivity().getContentResolver();
		// Rows are matched by _id; res is the count of deleted rows, so the method returns true
		// only when at least one row was removed.
		int res = resolver.delete(uri, "_id=?", new String[] { String.valueOf(id) });
		if (res > 0) {
			Log.v("jpush", "delete msg");
			flag = true;
		}
		return flag;
	}
}
