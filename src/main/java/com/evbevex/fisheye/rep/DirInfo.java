package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.util.MinMaxLongRange;

/**
 * What the cache knows of a directory: its path and the range of commit dates in its subtree.
 */
public interface DirInfo {
    Path getPath();

    /**
     * Covers the whole subtree, not only this directory's own files.
     */
    MinMaxLongRange getSubTreeDateRange();
}
