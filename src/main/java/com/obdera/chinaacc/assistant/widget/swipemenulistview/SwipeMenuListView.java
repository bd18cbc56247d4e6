/*
 * List that opens a row menu when the user swipes a data row to the left. The menu is a
 * PopupWindow built anew by the SwipeMenuCreator on each opening and placed over the row's right
 * end. At most one menu is open, since openMenu closes the previous one, and clicks go to
 * OnMenuItemClickListener with the row index counted without the refresh header.
 */
package com.obdera.chinaacc.assistant.widget.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.widget.xlist.XListView;

/**
 * 行向左滑动时在行的右侧显示菜单的列表
 */
public class SwipeMenuListView extends XListView {

	/** 点击了第 position 行菜单的第 index 项；返回 false 时关闭菜单 */
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * In pixels, for both the least leftward move and the most vertical drift of a swipe.
	 */
	private static final int SWIPE_DISTANCE = 60;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private PopupWindow menuWindow;
	private float downX, downY;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		menuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	public void closeMenu() {
		if (menuWindow != null) {
			menuWindow.dismiss();
			menuWindow = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && downX - ev.getX() > SWIPE_DISTANCE
				&& Math.abs(ev.getY() - downY) < SWIPE_DISTANCE) {
			// The row is taken from the down point, where the swipe started, not where it ended.
			int position = pointToPosition((int) downX, (int) downY);
			// Header and footer rows are left out, so swiping the refresh header or "load more"
			// row opens nothing.
			if (position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount()) {
				openMenu(position);
				// Returning without calling super keeps the list from treating the swipe's up
				// event as a row click.
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	/** 在第 position 行（含刷新头）显示菜单 */
	public void openMenu(int position) {
		closeMenu();
		if (menuCreator == null) {
			return;
		}
		// Converts to an adapter index for the listener; with one header, list position 3 is row
		// 2.
		final int row = position - getHeaderViewsCount();
		final SwipeMenu menu = new SwipeMenu();
		menuCreator.create(menu);
		LinearLayout layout = new LinearLayout(getContext());
		int width = 0;
		for (int i = 0; i < menu.items.size(); i++) {
			final int index = i;
			SwipeMenuItem item = menu.items.get(i);
			TextView view = new TextView(getContext());
			view.setGravity(Gravity.CENTER);
			view.setText(item.title);
			view.setTextSize(item.titleSize);
			view.setTextColor(item.titleColor);
			if (item.icon != 0) {
				view.setBackgroundResource(item.icon);
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Returning true keeps the menu open; false, or no listener at all, closes it.
					if (menuItemClickListener == null || !menuItemClickListener.onMenuItemClick(row, menu, index)) {
						closeMenu();
					}
				}
			});
			layout.addView(view, new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
			width += item.width;
		}
		// Row views exist only for visible positions; for an off-screen row this is null.
		View rowView = getChildAt(position - getFirstVisiblePosition());
		int height = rowView == null ? LinearLayout.LayoutParams.WRAP_CONTENT : rowView.getHeight();
		menuWindow = new PopupWindow(layout, width, height);
		// showAsDropDown puts the popup below its anchor, so -height lifts it back over the row,
		// and the x offset aligns its right edge with the list's right edge.
		menuWindow.showAsDropDown(rowView == null ? this : rowView, getWidth() - width, -height);
	}
}
