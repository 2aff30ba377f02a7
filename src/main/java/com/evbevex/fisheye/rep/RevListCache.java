package com.evbevex.fisheye.rep;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 *
 * Class maintains a cache for Revisions list.
 *
 * This class holds revision maps for a particular path based on the input cache size
 *
 */
public class RevListCache {

    /**
     * Keys are revision numbers as Long, so the TreeMap keeps them in ascending order and
     * first/last key give the block's bounds.
     */
    private SortedMap revMap = new TreeMap();


    /**
     * Returns the start revision for this Cache Block
     * @return:  -1 if map is empty
     *           or the start revision value for this Cache Block (> = -1)
     */
    public long getStartRevision() {
        if(revMap.isEmpty())
            return -1;
        Long firstKey = ((Long) revMap.firstKey());
        return firstKey.longValue();

    }


     /**
     * Returns the end revision for this Cache Block
     * @return:  -1 if map is empty
     *           or the end revision in this Cache Block (> = -1)
     */
    public long getEndRevision() {
        if(revMap.isEmpty())
            return -1;
        Long lastKey = (Long) revMap.lastKey();
        return lastKey.longValue();
    }

    /**
     * Adds the given revisions to this cache
     */    
    public void add(Map revisions) {
       revMap.putAll(revisions);
    }

    /**
     * Removes the revisions starting from current Start revision upto (excluding)
     * newStart revision. 
     */
    public void removeUpto(long newStart) {
        if(revMap.isEmpty())
            return;
        // headMap is a live view of keys strictly below newStart; clearing it removes those
        // entries from revMap itself. Passing a long autoboxes to Long, matching the key type.
        SortedMap headMap = revMap.headMap(newStart);
        headMap.clear();
    }

    /**
     *
     * Returns true if current map is empty
     * false, otherwise
     */
    boolean isEmpty() {
        return revMap.isEmpty();
    }

    /**
     * Returns the nearest possible block end revision for this cache,
     * based on input block size 
     *
     * @return:   -1, if this cache is empty
     *            or the least of the end revision based on input block size
     */
    public long getBlockEnd(long blockSize) {
        if(isEmpty())
            return -1;
        Long lastValueKey;

        // With fewer entries than blockSize the block ends at the last key; otherwise at the
        // blockSize-th key, e.g. keys 10,20,30,40 with blockSize 3 give 30.
        if(revMap.size() < blockSize) {
            lastValueKey = (Long) revMap.lastKey();
        } else {
            // Copies every key into an array just to index one, so this costs time proportional to
            // the whole map.
            lastValueKey = (Long) revMap.keySet().toArray()[(int) (blockSize - 1)];
        }
        return lastValueKey.longValue();
    }

    /**
     * Returns the current Cache Map
     */
    public SortedMap getRevisions() {
        // Returns the live map, not a copy; callers that modify it change this cache.
        return revMap;
    }
}
