/*
 * Keeps a per-engine LRU cache of up to 1000 "empty of files" answers, keyed by query and
 * directory, and runs tree computations through a Context built for a given wayback spec.
 * calculateWith makes a new DirTreeContextImpl each time, but every context shares dirinfoCache,
 * so answers outlive a single computation until invalidate expires them all. warm runs one
 * computation with no wayback spec to fill the root entry.
 */
package com.evbevex.fisheye.web.dirtree;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.infinitydb.query3.AndQuery3;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.util.LRUCache;
import com.evbevex.fisheye.web.WaybackSpec;

public class DirTreeCache {
    public interface Visitor {
        void visit(Context dir) throws DbException;
    }

    public interface Context {
        boolean isEmptyOfFiles(Path path);
    }

    private static final int MAX_DIRINFO_ENTRIES = 1000;

    /**
     * The query is part of the key, so the same directory under different wayback constraints or
     * branches gets separate entries.
     */
    static class CacheKey {
        public final AndQuery3 query;
        public final Path dir;
        public CacheKey(AndQuery3 query,
                        Path dir) {
            this.query = query;
            this.dir = dir;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final CacheKey key = (CacheKey) o;

            if (!dir.equals(key.dir)) return false;
            if (!query.equals(key.query)) return false;

            return true;
        }

        public int hashCode() {
            int result = query.hashCode();
            result = 29 * result + dir.hashCode();
            return result;
        }
    }

    static class Node {
        public final boolean isEmpty;
        public Node(boolean empty) {this.isEmpty = empty;}
    }

    final LRUCache dirinfoCache = new LRUCache(MAX_DIRINFO_ENTRIES, false, null);

    final RepositoryEngine eng;
    public DirTreeCache(RepositoryEngine eng) { this.eng = eng; }

    /**
     * Clears every cached emptiness answer at once; there is no per-directory removal.
     */
    public void invalidate() {
        Logs.APP_LOG.debug("Invalidating cache for " + eng.getName());
        dirinfoCache.expireAll();
    }

    public void calculateWith(WaybackSpec wb, Visitor v) throws DbException {
        LuceneConnection conn = eng.getLuceneConnection();
        DirTreeContextImpl c = new DirTreeContextImpl(this, wb);
        c.calculateWith(conn, v);
    }

    public void warm() throws DbException {
        calculateWith(null, new Visitor() {
            public void visit(Context calc) {
                // new Path() is the root, so this fills the root entry for the unconstrained head
                // query.
                boolean rootEmpty = calc.isEmptyOfFiles(new Path());
                Logs.PERF_LOG.info("Warming " + eng.getName() + ", rootempty=" + rootEmpty);
            }
        });
    }
}
