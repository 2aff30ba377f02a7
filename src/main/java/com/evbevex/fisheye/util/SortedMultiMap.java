/*
 * A MultiMap backed by a SortedMap, a TreeMap by default, so its keys are held in sorted order.
 */
package com.evbevex.fisheye.util;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A SortedMultiMap to accompany MultiMap
 *
 */
public class SortedMultiMap<K,V> extends MultiMap<K,V> {

    public SortedMultiMap() {
        super(new TreeMap<K, List<V>>());
    }

    protected SortedMultiMap(SortedMap<K, List<V>> map) {
        super(map);

    }

    private SortedMap<K, List<V>> sortedMap() {
        return (SortedMap<K, List<V>>) map();
    }

    /**
     * Wraps the SortedMap's view, so the result shares its lists and key changes with this map;
     * the protected constructor exists to allow this.
     */
    public SortedMultiMap headMap(K toKey) {
        return new SortedMultiMap<K,V>(sortedMap().headMap(toKey));
    }

    public SortedMultiMap tailMap(K fromKey) {
        return new SortedMultiMap<K,V>(sortedMap().tailMap(fromKey));
    }

    /**
     * Follows SortedMap, which throws NoSuchElementException when the map is empty.
     */
    public K firstKey() {
        return sortedMap().firstKey();
    }

    public K lastKey() {
        return sortedMap().lastKey();
    }

}
