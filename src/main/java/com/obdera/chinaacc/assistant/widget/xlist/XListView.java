/*
 * List with a refresh header always at position 0 and a "查看更多" footer always at the last position,
 * both added as unselectable rows. A pull down past 80 px while the top is in view starts a
 * refresh; a push up past 80 px at the end, or a tap on the footer, starts loading more. Each
 * stays in progress until the caller calls stopRefresh or stopLoadMore, and repeat triggers before
 * that are ignored.
 */
package com.obdera.chinaacc.assistant.widget.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表：第 0 行为刷新头，最后一行为“加载更多”
 */
public class XListView extends ListView {

	/** 刷新与加载更多 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int PULL_DISTANCE = 80;
	private final TextView headerView;
	private final TextView footerView;
	private IXListViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing;
	private boolean loadingMore;
	/**
	 * -1 means no down event has been seen, so an up without a matching down triggers nothing.
	 */
	private float downY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setVisibility(View.GONE);
		// The header is hidden until a refresh starts, but it still takes list position 0.
		addHeaderView(headerView, null, false);
		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, 20, 0, 20);
		footerView.setText("查看更多");
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/** listId 为调用方区分列表用的 id */
	public void setXListViewListener(IXListViewListener listener, int listId) {
		setXListViewListener(listener);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Hiding the footer only hides it; the footer row still counts in getCount().
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 显示刷新头并通知刷新 */
	public void startRefresh() {
		// Without a listener nothing is shown, so the header never sticks in the refreshing state.
		if (refreshing || listener == null) {
			return;
		}
		refreshing = true;
		headerView.setText("正在刷新...");
		headerView.setVisibility(View.VISIBLE);
		listener.onRefresh();
	}

	private void startLoadMore() {
		if (loadingMore || !pullLoadEnable || listener == null) {
			return;
		}
		loadingMore = true;
		footerView.setText("正在加载...");
		listener.onLoadMore();
	}

	public void stopRefresh() {
		refreshing = false;
		headerView.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		loadingMore = false;
		footerView.setText("查看更多");
	}

	/** 回到未刷新、未加载的状态 */
	public void resetState() {
		stopRefresh();
		stopLoadMore();
		downY = -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Example: down at y 100 and up at y 200 moves 100 > 80 px down, which counts as a
			// pull while position 0, the header, is visible.
			if (downY >= 0 && pullRefreshEnable && getFirstVisiblePosition() == 0
					&& ev.getY() - downY > PULL_DISTANCE) {
				startRefresh();
			} else if (downY >= 0 && pullLoadEnable && getLastVisiblePosition() >= getCount() - 1
					&& downY - ev.getY() > PULL_DISTANCE) {
				startLoadMore();
			}
			downY = -1;
			break;
		default:
			break;
		}
		// Super still handles every event, so scrolling and clicks work as in a plain ListView.
		return super.onTouchEvent(ev);
	}
}
