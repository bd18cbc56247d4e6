/*
 * A callback that receives a paper file path or, from some callers, the paper text.
 */
package com.obdera.frame.player.paper;

public interface PathReadyListener {

    public void onPathReady(String path);
}
