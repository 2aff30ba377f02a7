/*
 * Stub table for tests that need an AbstractUniqueStringTable without real behaviour: add, find
 * and getMaxId return 0, get and both searches return null, visit returns the visitor unchanged,
 * and clearCaches does nothing.
 */
package com.evbevex.fisheye.infinitydb;

import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.util.AntGlob;
import com.evbevex.fisheye.util.bitset.SortedIntSet;
import com.google.re2j.Pattern;

class MockUST extends AbstractUniqueStringTable {

    /**
     * Every string gets id 0, so distinct strings look as if they share one id.
     */
    @Override
    public long add(String s) {
        return 0;
    }

    @Override
    public long find(String s) {
        return 0;
    }

    @Override
    public String get(long id) {
        return null;
    }

    public long getMaxId() throws DbException {
        return 0;
    }

    public Object getTableId() {
        return null;
    }

    public SortedIntSet search(AntGlob pattern) {
        return null;
    }

    public SortedIntSet search(Pattern pattern) {
        return null;
    }

    public <V extends UniqueStringTable.Visitor> V visit(V visitor, int startId) {
        return visitor;
    }

    public void clearCaches() {

    }
}
