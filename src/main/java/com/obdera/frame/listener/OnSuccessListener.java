/*
 * Callback for a successful operation, with any number of string results.
 */
package com.obdera.frame.listener;

/**
 * 操作成功
 */
public interface OnSuccessListener {
	void onSuccess(String... params);
}
