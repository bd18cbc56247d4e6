/*
 * Lazily created singleton. Every getInstance call replaces the stored context, and release clears
 * both, so the next call builds a new instance.
 */
package com.obdera.frame.player.paper;

import android.content.Context;

/**
 * 讲义的生命周期：播放页创建时取得，退出时释放
 */
public class PaperController {

    private static PaperController instance;
    private Context context;

    public static synchronized PaperController getInstance(Context context) {
        if (instance == null) {
            instance = new PaperController();
        }
        instance.context = context;
        return instance;
    }

    public void release() {
        context = null;
        instance = null;
    }
}
