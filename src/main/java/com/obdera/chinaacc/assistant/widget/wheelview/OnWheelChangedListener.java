/*
 * Receives the old and new index whenever a WheelView's current item changes.
 */
package com.obdera.chinaacc.assistant.widget.wheelview;

/**
 * 轮盘当前项变化的监听
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
