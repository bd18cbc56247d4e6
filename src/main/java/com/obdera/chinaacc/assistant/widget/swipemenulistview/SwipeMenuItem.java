/*
 * Plain holder for one menu entry, read directly by SwipeMenuListView.openMenu. width is in pixels
 * and is used both as the entry's width and in the popup's total; icon 0 means no background;
 * titleSize is passed to TextView.setTextSize, so it is in sp.
 */
package com.obdera.chinaacc.assistant.widget.swipemenulistview;

import android.content.Context;

/**
 * 侧滑菜单的一项
 */
public class SwipeMenuItem {

	final Context context;
	int icon;
	int width;
	String title;
	int titleSize;
	int titleColor;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}
}
