/*
 * Callback that HeadPhonePlugReceiver fires when the headset state is not 1.
 */
package com.obdera.frame.player.listener;

/**
 * 来电开始或耳机拔出
 */
public interface CallStartListener {
	void onCallStart();
}
