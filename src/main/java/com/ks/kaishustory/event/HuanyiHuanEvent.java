package com.ks.kaishustory.event;

/**
 * 功能描述:换一换事件, the rows from startpos on (size of them) were replaced
 */

public class HuanyiHuanEvent {
    public int startpos;
    public int size;

    /**
     * Example: startpos 4 and size 3 mean rows 4, 5 and 6 were replaced.
     */
    public HuanyiHuanEvent(int startpos, int size) {
        this.startpos = startpos;
        this.size = size;
    }
}
