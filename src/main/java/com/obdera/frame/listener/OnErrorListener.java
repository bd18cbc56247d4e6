/*
 * Callback for a failed operation, given a message text.
 */
package com.obdera.frame.listener;

/**
 * 操作失败
 */
public interface OnErrorListener {
	void onError(String text);
}
