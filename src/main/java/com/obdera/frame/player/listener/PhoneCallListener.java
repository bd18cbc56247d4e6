/*
 * Turns phone call states into two callbacks. An idle state means the call ended, while ringing
 * and off-hook both count as a call starting, so an answered incoming call fires onCallStart
 * twice. Either listener may be left unset.
 */
package com.obdera.frame.player.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneCallListener extends PhoneStateListener {
	private CallEndListener endListener;
	private CallStartListener startListener;

	public void setEndListener(CallEndListener endListener) {
		this.endListener = endListener;
	}

	public void setStartListener(CallStartListener startListener) {
		this.startListener = startListener;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {

		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			if (endListener != null)
				endListener.onCallEnd();
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			if (startListener != null) {
				startListener.onCallStart();
			}
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			if (startListener != null) {
				startListener.onCallStart();
			}
			break;
		default:
			break;
		}

		super.onCallStateChanged(state, incomingNumber);
	}
}
