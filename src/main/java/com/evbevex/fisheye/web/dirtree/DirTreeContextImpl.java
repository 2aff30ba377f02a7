/*
 * Answers whether a directory has no current files in the repository state chosen by a wayback
 * spec. The constructor builds the shared query parts once: all non-deleted revisions under the
 * root, narrowed by the spec's constraint, plus a head-revision clause for the spec's branch or
 * for any branch. Each isEmptyOfFiles call adds the directory clause and looks the answer up in
 * the owning DirTreeCache's LRU cache, running the query only on a miss.
 */
package com.evbevex.fisheye.web.dirtree;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.infinitydb.query3.AndQuery3;
import com.evbevex.fisheye.infinitydb.query3.NotQuery3;
import com.evbevex.fisheye.infinitydb.query3.Query3;
import com.evbevex.fisheye.infinitydb.query3.TermQuery3;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.impl.CommonQuery3Helper;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.fisheye.svn.SvnLogicalPathMatcher;
import com.evbevex.fisheye.svn.SvnRepositoryEngine;
import com.evbevex.fisheye.util.LRUCache;
import com.evbevex.fisheye.web.WaybackSpec;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;
import lombok.SneakyThrows;

class DirTreeContextImpl implements DirTreeCache.Context {
    private AndQuery3 queryBase;
    private Query3 queryForHead;
    private DirTreeCache cache;
    /**
     * Passed as the second argument of findRevisionsUnderDirQuery3 when building each directory
     * query.
     */
    private final boolean findLogical = false;

    public DirTreeContextImpl(DirTreeCache cache, WaybackSpec wb) {
        this.cache = cache;
        makeHeadQuery(wb);
    }

    private void makeHeadQuery(WaybackSpec wb) {
        // build the base query
        Path rootpath = new Path();
        RevisionCache rc = cache.eng.getRevisionCache();

        queryBase = rc.findRevisionsUnderDirQuery3(rootpath, false);
        Query3 deletedQuery = CommonQuery3Helper.findDeletedRevisionsQuery3();
        // Deleted revisions are excluded, so a directory whose files were all deleted can count as
        // empty.
        queryBase.addClause(new NotQuery3(deletedQuery));
        
        String br = null;
        if (wb != null) {
            Query3 clause = wb.getConstraintQuery3(true);
            // A spec without a constraint query adds no clause, leaving every non-deleted revision
            // in play.
            if (clause != null) {
                queryBase.addClause(clause);
            }
            br = wb.getBranch();
        }

        // set the queryForHead
        if (br == null) {
            queryForHead = new TermQuery3(CommonSchema.E_HEAD_IN_ANY_BRANCH_REVIDS, _Cu.alloc(), null);
        } else {
            queryForHead = new TermQuery3(CommonSchema.E_HEAD_IN_BRANCH_TO_REVID, br, null);
        }
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions escape although Context.isEmptyOfFiles
     * declares none.
     */
    @SneakyThrows
    public boolean isEmptyOfFiles(final Path path) {
        // With this switch set, every directory reports non-empty and no query runs.
        if (AppConfig.Hacks.DISABLE_DIRTREE_EMPTY_CHECKS) return false;

        if (cache.eng instanceof SvnRepositoryEngine) {
            SvnRepositoryEngine eng  = (SvnRepositoryEngine) cache.eng;
            SvnLogicalPathMatcher matcher = eng.getPathMatcher();

            // In Subversion repositories, a path with a tag root is reported non-empty without
            // querying.
            final Path tagRoot = matcher.getTagRoot(path);
            if (tagRoot != null)
                return false;
        }

        final AndQuery3 bq2 = makeIsEmptyQuery(path);
        // Two keys match only when their built queries are equal, so contexts with different specs
        // do not share answers.
        DirTreeCache.CacheKey key = new DirTreeCache.CacheKey(bq2, path);

        LRUCache.ValueFactory valueFactory = new LRUCache.ValueFactory() {
            public Object createValue() throws Exception {
                long t1 = System.currentTimeMillis();
                
                LuceneConnection conn = null;
                _ItemSpace db = cache.eng.getRevisionCache().getInfDb().get();
                // Empty means no revision matches the combined query; the connection passed is
                // null.
                boolean isempty = !bq2.existAny(db, conn);
                if (Logs.PERF_LOG.isDebugEnabled()) {
                    long t2 = System.currentTimeMillis();
                    Logs.PERF_LOG.debug("isempty check for /" + path + " in " + (t2 - t1) + "ms");
                }
                return new DirTreeCache.Node(isempty);
            }
            public void updateValue(Object key, Object newval) throws Exception {} // does not support updates

        };
        try {
            // The factory runs only when the key is missing from the cache.
            DirTreeCache.Node node = (DirTreeCache.Node) cache.dirinfoCache.get(key, valueFactory);
            return node.isEmpty;
        } catch (LRUCache.ValueFactoryException e) {
            Logs.APP_LOG.warn("error counting nonempty files", e);
            return false;
        }
    }

    private AndQuery3 makeIsEmptyQuery(Path path) {
        RevisionCache rc = cache.eng.getRevisionCache();
        AndQuery3 bq2 = rc.findRevisionsUnderDirQuery3(path, findLogical);
        bq2.addClause(queryBase);
        bq2.addClause(queryForHead);
        return bq2;
    }

    /**
     * conn is not used; the visitor simply runs synchronously against this context.
     */
    void calculateWith(LuceneConnection conn, DirTreeCache.Visitor v) throws DbException {
        v.visit(this);
    }

}
