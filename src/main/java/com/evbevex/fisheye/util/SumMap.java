package com.evbevex.fisheye.util;

import java.util.HashMap;

/**
 * Keeps a running int total per key.
 */
public class SumMap<K> extends HashMap<K, Integer> {

    public void addValue(K key, int value) {
        Integer old = get(key);
        put(key, old == null ? value : old + value);
    }
}
