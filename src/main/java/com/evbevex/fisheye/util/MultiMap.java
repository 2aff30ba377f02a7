/*
 * Maps each key to a list of values, creating the list on the first add for that key, and keeps
 * duplicates in insertion order within a list. The backing map is either supplied by the caller or
 * a new HashMap. map() and getList return the live map and lists, so changes made through them
 * show up here. Iteration walks the lists in the map's value order and skips empty ones.
 */
package com.evbevex.fisheye.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class MultiMap<K, V> {

    private final Map<K, List<V>> mMap;

    public MultiMap(Map<K, List<V>> map) {
        mMap = map;
    }

    public MultiMap() {
        mMap = new HashMap<K, List<V>>();
    }

    /**
     * Returns null both when the key is absent and when its list is empty, so a null stored as the
     * first value cannot be told apart from either case.
     */
    public V getFirst(K key) {
        List<V> l = getList(key);
        if (l == null || l.isEmpty())
            return null;
        return l.get(0);
    }

    public List<V> getList(K key) {
        return mMap.get(key);
    }

    public Map<K, List<V>> map() {
        return mMap;
    }

    public Set<K> keySet() {
        return mMap.keySet();
    }

    public void add(K key, V value) {
        List<V> l = mMap.get(key);
        if (l == null) {
            l = new ArrayList<V>();
            mMap.put(key, l);
        }
        l.add(value);
    }

    public List<V> remove(K key) {
        return mMap.remove(key);
    }

    /**
     * Each map entry adds one value under its key, appending it to any list already there rather
     * than replacing that list.
     */
    public void addAll(Map<K, V> totals) {
        for (Map.Entry<K, V> e : totals.entrySet()) {
            add(e.getKey(), e.getValue());
        }
    }

    public boolean isEmpty() {
        return mMap.isEmpty();
    }

    public Iterator<V> iterator() {
        return new Iterator<V>() {
            Iterator<List<V>> mapIterator = mMap.values().iterator();
            Iterator<V> listIterator;

            // Steps past empty lists until one has an element and leaves listIterator on that list
            // for next() to take from. Repeated calls are harmless, because a current list that
            // still has elements ends the check at once.
            public boolean hasNext() {
                if (listIterator != null && listIterator.hasNext()) {
                    return true;
                }
                while (mapIterator.hasNext()) {
                    List<V> nextList = mapIterator.next();
                    listIterator = nextList.iterator();
                    if (listIterator.hasNext()) {
                        return true;
                    }
                }
                return false;
            }

            public V next() {
                if (hasNext()) {
                    return listIterator.next();
                }
                throw new NoSuchElementException();
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    public boolean containsKey(K key) {
        return mMap.containsKey(key);
    }

    /**
     * Copies every value into a new list, so later changes to the map do not affect the returned
     * collection.
     */
    public Collection<V> values() {
        List<V> values = new ArrayList<V>();
        for (Iterator<V> i = iterator(); i.hasNext();) {
            V o = i.next();
            values.add(o);
        }
        return values;
    }

    /**
     * Counts values, not keys: a key holding three values adds 3, and a key with an empty list
     * adds 0.
     */
    public int size() {
        int size = 0;
        for (List<V> list : mMap.values()) {
            size += list.size();
        }
        return size;
    }
}
