/*
 * Bundles a MediaPlayer with a VoicePlayHandler that updates the given interval TextView, and with
 * a CountdownTask that reports to that handler. The countdown length is taken only once, in the
 * constructor, from the player's duration.
 */
package com.obdera.chinaacc.assistant.faqbbs.model;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.obdera.chinaacc.assistant.faqbbs.net.CountdownTask;
import com.obdera.chinaacc.assistant.faqbbs.net.VoicePlayHandler;

public class AudioController {

    private String url;

    /**
     * 声音对象
     */
    private MediaPlayer mediaPlayer;

    /**
     * 计时器
     */
    private CountdownTask progressTimer;
    /**
     * 处理控件显示相关
     */
    private VoicePlayHandler display;

    public AudioController(String url, MediaPlayer mediaPlayer, Context context,
                           TextView interval) {
        this.url = url;
        this.mediaPlayer = mediaPlayer;
        display = new VoicePlayHandler(context, interval);
        // getDuration is in milliseconds, and integer division gives whole seconds, truncated:
        // 4500 ms becomes 4.
        progressTimer = new CountdownTask(mediaPlayer.getDuration() / 1000,
                display);
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Replacing the player leaves progressTimer with the duration of the player passed to the
     * constructor.
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public CountdownTask getProgressTimer() {
        return progressTimer;
    }

    public VoicePlayHandler getDisplay() {
        return display;
    }

}
