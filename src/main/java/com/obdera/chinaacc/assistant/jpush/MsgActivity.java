/*
 * Hosts a HistoryFragment that lists push history and keeps it current: a HistoryObserver
 * registered on the provider URI in onCreate posts to the handler, which calls loadHistory on the
 * fragment, and onDestroy unregisters it. A long-press context menu lets the user delete an item
 * or run its action, both addressed by the list position carried in the menu info.
 */
package com.obdera.chinaacc.assistant.jpush;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.R;
import com.obdera.chinaacc.assistant.app.util.ViewUtils;
import com.obdera.frame.jpush.history.HistoryFragment;
import com.obdera.frame.jpush.history.HistoryObserver;

public class MsgActivity extends FragmentActivity {

	private HistoryObserver observer;
	private HistoryFragment messageFragment;
	/**
	 * Runs on the main thread; only code 12357001 is handled and any other message is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// history content changed
			case 12357001:
				messageFragment.loadHistory();
				break;
			}
		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.menu_msg, menu);
		menu.setHeaderTitle("请选择操作");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;
		// The cast expects the menu to come from an AdapterView, whose menu info carries the row
		// position handed to the fragment.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.action_delete:
			messageFragment.deleteItem(menuInfo.position);
			result = true;
			break;
		case R.id.action_exe:
			int position = menuInfo.position;
			messageFragment.executeAction(position);
			result = true;
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_msg);
		// On a fresh start the new fragment is added; after a restore the fragment manager has
		// already re-created one, so the field is pointed at that instance and the new object is
		// dropped, keeping loadHistory and the menu actions on the attached fragment.
		messageFragment = new HistoryFragment();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, messageFragment).commit();
		} else {
			messageFragment = (HistoryFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}
		initTitleBar();
		observer = new HistoryObserver(handler);
		// Passing true also delivers changes to descendant URIs such as historyUri with a row id,
		// which is what insert notifies.
		getContentResolver().registerContentObserver(
				JPushHistoryContentProvider.historyUri, true, observer);

	}

	@Override
	protected void onDestroy() {
		if (observer != null) {
			getContentResolver().unregisterContentObserver(observer);
		}
		super.onDestroy();
	}

	private void initTitleBar() {
		TextView titleView = ((TextView) findViewById(R.id.tv_head_title));
		titleView.setText("消息");
		findViewById(R.id.iv_head_left).setVisibility(View.VISIBLE);
		ImageView backButton = (ImageView) findViewById(R.id.iv_head_left);
		// Widens the back icon's touch area by 10 on each side.
		ViewUtils.expandTouchArea(backButton, 10, 10, 10, 10);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

}
