/*
 * Called on a new empty SwipeMenu each time a row's menu opens.
 */
package com.obdera.chinaacc.assistant.widget.swipemenulistview;

/**
 * 为每行创建侧滑菜单
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
