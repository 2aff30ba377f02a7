/*
 * Collects paths in insertion order and groups them by parent directory. The directory map is kept
 * sorted by Path's natural ordering. Both getters hand out the internal collections themselves.
 */
package com.evbevex.fisheye.util;

import com.evbevex.fisheye.Path;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class HierarchicalPathCollector {

    private final List mPaths = new LinkedList();
    /**
     * Keys are parent paths; each value is a list of child paths in the order they were added,
     * duplicates included.
     */
    private final SortedMap mDirs = new TreeMap();


    public void add(Path p) {
        mPaths.add(p);

        Path dir = p.getParent();
        List dirList = (List) mDirs.get(dir);
        if (dirList == null) {
            dirList = new LinkedList();
            mDirs.put(dir, dirList);
        }
        dirList.add(p);
    }

    public void addAll(Collection paths) {
        Iterator i = paths.iterator();
        while (i.hasNext()) {
            Path path = (Path) i.next();
            add(path);
        }
    }

    public List getPaths() {
        return mPaths;
    }

    public Map getDirectoryMap() {
        return mDirs;
    }
}
