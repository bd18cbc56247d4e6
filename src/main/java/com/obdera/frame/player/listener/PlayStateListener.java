package com.obdera.frame.player.listener;

/**
 * Implementations receive only the new state, with no previous value to compare against.
 */
public interface PlayStateListener {
	/**
	 * 播放状态改变
	 * 
	 * @param isPlaying
	 *            播放状态
	 */
	void onStateChanged(boolean isPlaying);

}
