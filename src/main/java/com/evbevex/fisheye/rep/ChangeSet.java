/*
 * Abstract changeset whose subclasses supply the comment, date, author, branch, id, review ids and
 * indexed access to its file revisions. getRevisionInfos wraps that indexed access in a
 * forward-only iterator.
 */
package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.logging.Logs;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;

/**
 * A set of changes to multiple files by a single author, as defined by the scm
 */
public abstract class ChangeSet {

    public abstract String getComment();

    public abstract long getDate();

    public Date getDateValue() {
        // getDate is passed to Date, which takes milliseconds since the epoch.
        return new Date(getDate());
    }

    public abstract String getAuthor();

    public abstract String getBranch() throws DbException;

    public abstract int getRevisionInfosCount() throws DbException;

    public Iterator<FileRevision> getRevisionInfos() throws DbException {
        // The count is read once, so the iterator visits indices 0 to count-1 and ignores any
        // revisions added later.
        final int revInfoCount = getRevisionInfosCount();
        Iterator<FileRevision> iterator = new Iterator<FileRevision>() {
            int idx = 0;

            public boolean hasNext() {
                return (idx < revInfoCount);
            }

            public FileRevision next() {
                try {
                    // A DbException is logged and becomes a null element rather than ending the
                    // iteration. idx has already advanced, so the next call moves on.
                    return getRevisionInfo(idx++);
                } catch (DbException e) {
                    Logs.APP_LOG.warn("unexpected db exception", e);
                    return null;
                }
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
        return iterator;
    }

    public abstract Iterator<RevInfoKey> getRevisionInfoKeys() throws DbException;

    public abstract FileRevision getRevisionInfo(int index) throws DbException;

    public abstract String getId();

    public abstract Set getReviewIds() throws DbException;
}
