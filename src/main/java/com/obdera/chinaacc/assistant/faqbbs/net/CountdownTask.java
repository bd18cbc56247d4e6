/*
 * Counts down once per second on a Handler: each run reports the remaining seconds and reschedules
 * itself, and once the count is below zero it reports completion instead.
 */
package com.obdera.chinaacc.assistant.faqbbs.net;

import android.os.Handler;
import android.os.Message;

public class CountdownTask implements Runnable {
	private int remainingSeconds;
	private Handler handler;

	public CountdownTask(int remainingSeconds, Handler handler) {
		this.remainingSeconds = remainingSeconds;
		this.handler = handler;
	}

	@Override
	public void run() {
		// Starting at 2, successive runs send what 2 with arg1 2, 1 and 0, then what 1, after
		// which the task is not reposted.
		if (remainingSeconds >= 0) {
			handler.postDelayed(this, 1000L);
			Message message = handler.obtainMessage();
			message.what = 2;
			message.arg1 = remainingSeconds;
			handler.sendMessage(message);
		}
		if (remainingSeconds < 0) {
			handler.sendEmptyMessage(1);
		}
		remainingSeconds--;
	}
}
