/*
 * Forwards content change notices to a Handler as message code 12357001, which HistoryFragment
 * turns into a reload. Both onChange overloads send the message; the one taking a URI also logs
 * that URI or null.
 */
package com.obdera.frame.jpush.history;

import android.annotation.TargetApi;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

public class HistoryObserver extends ContentObserver {
	private Handler handler;

	public HistoryObserver(Handler handler) {
		// The handler is also passed to the superclass, so onChange callbacks run on that
		// handler's thread.
		super(handler);
		this.handler = handler;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onChange(boolean selfChange, Uri uri) {
		// notify the handler that the history content changed
		this.handler.sendEmptyMessage(12357001);
		super.onChange(selfChange, uri);
		if (uri == null) {
			Log.v("JPUSH", "uri = null");
		} else {
			Log.v("JPUSH", "uri:" + uri.toString());
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		this.handler.sendEmptyMessage(12357001);
		super.onChange(selfChange);
	}
}
