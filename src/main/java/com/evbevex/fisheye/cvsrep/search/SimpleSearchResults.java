/*
 * Holds search hits as an ordered list of revision ids, optionally paired with a parallel array
 * marking where each group begins. The hits are handed out through an iterator that walks the ids
 * from a start index and reports, for each id, whether it opens a group and which group key is
 * current.
 */
package com.evbevex.fisheye.cvsrep.search;

import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.rep.DbException;

import gnu.trove.TIntArrayList;

import java.util.NoSuchElementException;

public class SimpleSearchResults extends SearchResults {
    private final TIntArrayList revids;
    private final String type;
    /**
     * Null means ungrouped. Otherwise entry i is non-null only where a group starts at revids[i],
     * and it holds that group's key.
     */
    private Object[] groupStarts;

    class MyIterator extends RevisionResultsIterator {
        private int next = 0;
        private Object currentGroup;
        private boolean isGroupStart;

        MyIterator(int start) {
            next = start;
        }

        public boolean hasNext() {
            return next < revids.size();
        }

        public int nextItemId() throws Exception {
            if (next >= size()) {
                throw new NoSuchElementException("at end of list");
            }
            int revid = revids.get(next);
            if (groupStarts == null) {
                // Ungrouped results treat every revision as its own group start, and currentGroup
                // stays null.
                isGroupStart = true;
            } else {
                // Example: groupStarts [a, null, b] gives start flags true, false, true and
                // current groups a, a, b. Starting on a null entry leaves currentGroup null until
                // the next group start.
                Object g = groupStarts[next];
                if (g == null) {
                    isGroupStart = false;
                } else {
                    isGroupStart = true;
                    currentGroup = g;
                }
            }
            next++;
            return revid;
        }

        public Object currentGroup() {
            return currentGroup;
        }

        public boolean isStartOfGroup() {
            return isGroupStart;
        }
    }

    public SimpleSearchResults(RevisionCache mRep, String type, TIntArrayList revids) {
        super(mRep);
        this.revids = revids;
        this.type = type;
    }

    public SimpleSearchResults(RevisionCache mRep, String type, TIntArrayList revids, Object[] groupStarts) {
        super(mRep);
        this.revids = revids;
        this.type = type;
        this.groupStarts = groupStarts;
    }

    public int size() {
        return revids.size();
    }

    public boolean isGrouped() {
        return groupStarts != null;
    }

    public String getType() {
        return type;
    }

    public RevisionResultsIterator iterateRevisions(int start) throws DbException {
        return new MyIterator(start);
    }
}
