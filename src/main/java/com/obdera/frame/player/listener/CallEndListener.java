/*
 * Callback that HeadPhonePlugReceiver fires when a headset is plugged in.
 */
package com.obdera.frame.player.listener;

/**
 * 来电结束或耳机插入
 */
public interface CallEndListener {
	void onCallEnd();
}
