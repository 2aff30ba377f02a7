package com.evbevex.fisheye.rep.impl;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DirInfo;
import com.evbevex.fisheye.util.MinMaxLongRange;

/**
 * Mutable DirInfo. The path is null until set, and the range starts as a new empty
 * MinMaxLongRange.
 */
public class CommonDirInfo implements DirInfo {
    private Path path;
    private MinMaxLongRange subTreeDateRange = new MinMaxLongRange();

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public MinMaxLongRange getSubTreeDateRange() {
        return subTreeDateRange;
    }

    /**
     * Stores the given range itself; later changes to it show through getSubTreeDateRange.
     */
    public void setSubTreeDateRange(MinMaxLongRange subTreeDateRange) {
        this.subTreeDateRange = subTreeDateRange;
    }
}
