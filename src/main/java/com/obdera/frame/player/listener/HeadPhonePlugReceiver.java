/*
 * Routes headset plug broadcasts to two listeners. It ignores other actions and the sticky
 * broadcast that is replayed when the receiver is registered.
 */
package com.obdera.frame.player.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 耳机插拔：插入时通知 endListener，拔出时通知 startListener
 */
public class HeadPhonePlugReceiver extends BroadcastReceiver {

	private CallStartListener startListener;
	private CallEndListener endListener;

	public void setStartListener(CallStartListener listener) {
		startListener = listener;
	}

	public void setEndListener(CallEndListener listener) {
		endListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) || isInitialStickyBroadcast()) {
			return;
		}
		// A missing state extra reads as 0, so it counts as unplugged and goes to startListener.
		if (intent.getIntExtra("state", 0) == 1) {
			if (endListener != null) {
				endListener.onCallEnd();
			}
		} else if (startListener != null) {
			startListener.onCallStart();
		}
	}
}
