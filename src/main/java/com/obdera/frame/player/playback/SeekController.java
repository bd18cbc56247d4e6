package com.obdera.frame.player.playback;

/**
 * SeekController.java
 * 
 * 播放滑动控制类, 任务由调用者实现
 *
 */
public interface SeekController {
	
	// 拖动进度后抬起手指时执行
	public void beginSeek();

	// 拖动进度时, 更新进度回调
	public void updateSeek(float percent);
	
	// 每次抬起手指后执行
	public void endSeek();
}
