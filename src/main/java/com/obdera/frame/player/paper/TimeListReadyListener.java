/*
 * A callback that receives a parsed time list, passed untyped as Object.
 */
package com.obdera.frame.player.paper;

public interface TimeListReadyListener {
    public void onTimeListReady(Object timeList);
}
