/*
 * Test changeset built with null constructor arguments, whose getReviewIds returns null.
 */
package com.evbevex.fisheye.rep;

import java.util.Set;

/**
 * A dummy Changeset which does nothing.
 */
public class DummyChangeSet<F extends FileRevision> extends ChangeSetImpl<F> {
    public DummyChangeSet() {
        super(null, null, null);
    }

    @Override
    public Set<Integer> getReviewIds() throws DbException {
        return null;
    }
}
