package com.evbevex.fisheye.perforce.client;

/**
 * A Perforce label, with its update and access times as p4 reports them; -1 while not known.
 */
public class P4Label {
    private final String name;
    private long updateTime = -1;
    private long accessTime = -1;

    /**
     * Both times stay at -1 until set.
     */
    public P4Label(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setAccessTime(long accessTime) {
        this.accessTime = accessTime;
    }

    public long getAccessTime() {
        return accessTime;
    }
}
