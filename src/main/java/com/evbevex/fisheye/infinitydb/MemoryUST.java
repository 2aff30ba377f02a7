/*
 * Keeps a two-way in-memory mapping between strings and ids, with ids drawn from a counter that
 * starts at 1, and adding a known string returns its existing id. get, find and add throw
 * IllegalStateException while the table is disabled, and enable lifts this. search and visit
 * return null.
 */
package com.evbevex.fisheye.infinitydb;

import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.util.AntGlob;
import com.evbevex.fisheye.util.bitset.SortedIntSet;
import com.google.re2j.Pattern;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

class MemoryUST extends AbstractUniqueStringTable {

    /**
     * Starts at 1, so -1 from find never clashes with an issued id; after the first add, nextId is
     * 2 and getMaxId returns 1.
     */
    private long nextId = 1;
    private Map<Long, String> store = new HashMap<>();
    private Map<String, Long> invStore = new HashMap<>();
    private boolean enabled = true;

    public Object getTableId() {
        return null;
    }

    @Override
    public String get(long l) throws DbException {
        validateEnabled();
        return store.get(l);
    }

    private void validateEnabled() {
        if (!enabled) {
            throw new IllegalStateException("Memory UST is disabled");
        }
    }

    @Override
    public long find(@Nullable String s) throws DbException {
        validateEnabled();
        // HashMap accepts a null key, so a null string can be added and found like any other.
        if (invStore.containsKey(s)) {
            return invStore.get(s);
        }
        // -1 tells add, and any other caller, that the string has no id yet.
        return -1;
    }

    @Override
    public long add(@Nullable String s) throws DbException {
        validateEnabled();
        long id = find(s);
        if (id != -1) {
            return id;
        }
        id = nextId++;
        store.put(id, s);
        // Both maps are updated together so that get and find stay inverse to each other.
        invStore.put(s, id);
        return id;
    }

    public long getMaxId() throws DbException {
        return nextId - 1;
    }

    public SortedIntSet search(Pattern pattern) throws DbException {
        return null;
    }

    public SortedIntSet search(AntGlob pattern) throws DbException {
        return null;
    }

    public <V extends UniqueStringTable.Visitor> V visit(V visitor, int startId) throws DbException {
        return null;
    }

    /**
     * nextId is not reset, so ids issued after clearing continue from the old count and getMaxId
     * still reports the old maximum.
     */
    public void clearCaches() {
        store.clear();
        invStore.clear();
    }

    public void disable() {
        enabled = false;
    }

    public void enable() {
        enabled = true;
    }


}
