/*
 * Pair of callbacks that ConnectNetReceiver calls on each network broadcast.
 */
package com.obdera.frame.player.listener;

/**
 * 网络连上或断开
 */
public interface NetworkChangeListener {
	void onConnected();

	void onDisconnected();
}
