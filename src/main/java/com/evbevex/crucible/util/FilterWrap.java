/*
 * Wraps an iterator so that every item it returns passes through a chain of Filter objects.
 * Filters run in the order they were registered, each receiving the previous one's output. hasNext
 * and remove go straight to the wrapped iterator, which must be set by the constructor or iterate
 * before iterating.
 */
package com.evbevex.crucible.util;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * FilterWrap takes an Iterator, and applys a series of filters to the items returned by the Iterator
 */
public class FilterWrap implements Iterator {

    private Iterator i;
    private LinkedList filters = new LinkedList();

    public FilterWrap() {
    }

    public FilterWrap(Iterator i) {
        this.i = i;
    }

    /**
     * Replaces the wrapped iterator and keeps the registered filters, so one chain can be reused
     * across several iterators.
     */
    public Iterator iterate(Iterator i) {
        this.i = i;
        return this;
    }

    public void registerFilter(Filter filter) {
        filters.add(filter);
    }

    public void removeFilter(Filter filter) {
        filters.remove(filter);
    }

    public void clearFilters() {
        filters.clear();
    }

    /**
     * With no filters registered the item is returned unchanged.
     */
    public Object filter(Object item) {
        Filter filter;
        Iterator iterator = filters.iterator();
        while (iterator.hasNext()) {
            filter = (Filter) iterator.next();
            item = filter.filter(item);
        }
        return item;
    }

    public boolean hasNext() {
        return i.hasNext();
    }

    public Object next() {
        Object item = i.next();
        return filter(item);
    }

    public void remove() {
        i.remove();
    }
}
