/*
 * Video subtype that adds a title; PlayList.startPlayback overwrites that title with the playback
 * URL it picks, so getTitle returns that URL afterwards.
 */
package com.obdera.chinaacc.assistant.search.player.model;

import com.obdera.frame.cwarepackage.Video;

public class PlayItem extends Video {

    private int order = 0;
    private boolean isLocal = false;
    private String title;
    private int progress = 0;
    private boolean isCached = false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
