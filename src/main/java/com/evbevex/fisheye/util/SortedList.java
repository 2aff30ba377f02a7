package com.evbevex.fisheye.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 *  SortedList - sorts the resident objects according to the supplied comparator.
 *  The list is created and initialised with a 'comparator' which is used to
 *  sort the elements in the list.  Each element is inserted at its sorted position.
 */
public class SortedList {

    private final ArrayList list;
    private final Comparator comp;

    public SortedList(Comparator comp) {
        this(comp, 10);
    }

    public SortedList(Comparator comp, int minCapacity) {
        this.comp = comp;
        list = new ArrayList(minCapacity);
    }

    public int binarySearch(Object value) {
        return binarySearch(value, 0, list.size());
    }

    /**
     * Searches within the subrange of this sorted list
     */
    public int binarySearch(Object value, int fromIndex, int toIndex) {
        // Throws when fromIndex is below 0 or toIndex is past the end.
        if (fromIndex < 0) throw new ArrayIndexOutOfBoundsException(fromIndex);
        int size = list.size();
        if (toIndex > size) throw new ArrayIndexOutOfBoundsException(toIndex);

        // Shortcuts: a value at or below the element at fromIndex returns fromIndex, and one at or
        // above the element at toIndex returns toIndex.
        if (fromIndex < size) {
            if (comp.compare(value, list.get(fromIndex)) <= 0) return fromIndex;
        }
        if (toIndex < size) {
            if (comp.compare(value, list.get(toIndex)) >= 0) return toIndex;
        }
        // Otherwise the whole list is searched.
        int low = 0;
        int high = size - 1;

        while (low <= high) {
            int mid = (low + high) >> 1;
            Object midVal = list.get(mid);
            int cmp = comp.compare(midVal, value);

            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid; // key found
            }
        }
        // Index where the value would be inserted; searching 4 in [1,3,5] gives 2.
        int ip = low;
        return ip;
    }

    /**
     * Add the contents of a collection to this SortedList.  Each item is inserted at its
     * sorted position.
     *
     * @param c collection with which we seed this SortedList
     */
    public void addAll(Collection c) {
        list.ensureCapacity(list.size() + c.size()); // speed up the adds of the elements
        for (Iterator i = c.iterator(); i.hasNext();) {
            Object o = i.next();
            add(o);
        }
    }

    public void addAll(SortedList sl) {
        addAll(sl.list);
    }

    /**
     * An element comparing equal to value may already be present. The new value then goes in at
     * that element's index, ahead of it.
     */
    public int add(Object value) {
        int idx = binarySearch(value);
        assert idx >= 0;
        assert idx <= list.size();
        if (idx == list.size()) list.add(value);
        else
            list.add(idx, value);
        return idx;
    }

    /**
     * For callers adding in order. Throws if value sorts before the current last element; an equal
     * value is allowed.
     */
    public void addLast(Object value) {
        if (size() > 0 && comp.compare(getLast(), value) > 0) {
            throw new IllegalArgumentException(getLast() + " > " + value);
        }
        list.add(value);
    }

    public Object getLast() {
        if (size() == 0) throw new NoSuchElementException();
        return get(size() - 1);
    }

    public Object get(int i) {
        return list.get(i);
    }

    public String toString() {
        return list.toString();
    }

    public int size() {
        return list.size();
    }

    public void clear() {
        list.clear();
    }

    public Object remove(int i) { return list.remove(i); }

    public Iterator iterator() {
        return list.iterator();
    }

    public Iterator iterator(int i) {
        return list.subList(i, list.size()).iterator();
    }

    /**
     * Returns a copy, so changes to it do not affect this list.
     */
    public List asList() {
        return new ArrayList(list);
    }

    /**
     * Keep the size of this SortedList down to a max size, throwing away the
     * items on the end of the list greater than maxHits
     *
     * @param maxHits max number of hits
     */
    public void truncateSize(int maxHits) {
        // Keeps only the first maxHits items.
        if (list.size() == maxHits + 1)
            list.remove(maxHits);

        if (list.size() > maxHits) {
            List r = list.subList(maxHits, list.size());
            r.clear();
        }
    }

}
