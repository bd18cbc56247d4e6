/*
 * Mutable bean that pairs a node id with start and end values; nothing checks that start comes
 * before end.
 */
package com.obdera.frame.player.paper;

/**
 * 讲义节点对应的视频时间段（秒）
 */
public class TimePoint {

    private String id;
    private int start;
    private int end;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
