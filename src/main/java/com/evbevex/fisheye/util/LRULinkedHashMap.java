package com.evbevex.fisheye.util;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A LinkedHashMap whose eldest entry can be taken off; in access order that is the least recently
 * used one.
 */
public class LRULinkedHashMap<K, V> extends LinkedHashMap<K, V> {

    public LRULinkedHashMap(boolean accessOrder) {
        super(16, 0.75f, accessOrder);
    }

    /**
     * Removes the eldest entry and returns its key, or null when the map is empty.
     */
    public K popLRUKey() {
        Iterator<K> i = keySet().iterator();
        if (!i.hasNext()) {
            return null;
        }
        K key = i.next();
        i.remove();
        return key;
    }
}
