/*
 * Forwards each broadcast to the listener as onConnected or onDisconnected, based on
 * NetworkUtils.isConnected. With no listener set, broadcasts are ignored. A repeated broadcast
 * repeats the callback even when nothing changed.
 */
package com.obdera.frame.player.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdera.lib.util.NetworkUtils;

/**
 * 网络变化
 */
public class ConnectNetReceiver extends BroadcastReceiver {

	private NetworkChangeListener listener;

	public void setNetworkListener(NetworkChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener == null) {
			return;
		}
		if (NetworkUtils.isConnected(context)) {
			listener.onConnected();
		} else {
			listener.onDisconnected();
		}
	}
}
