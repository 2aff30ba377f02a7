/*
 * Shared RevisionCache behaviour that sits on the InfinityDB handle from getInfDb. It fans
 * cache-updated events out to listeners, runs path, branch, author and date searches as Query3
 * queries, and answers revision-order questions by walking the tag tree. Subclasses supply the
 * string tables and rev-info DAO. The DAO and visitor objects are built fresh on each call, so the
 * listener list is the only state held here.
 */
package com.evbevex.fisheye.cache;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.infinitydb.query3.AndQuery3;
import com.evbevex.fisheye.infinitydb.query3.AnyLongRangeQuery3;
import com.evbevex.fisheye.infinitydb.query3.Query3;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.DirInfo;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.impl.CommonDirInfoDAO;
import com.evbevex.fisheye.rep.impl.CommonQuery3Helper;
import com.evbevex.fisheye.rep.impl.CommonRevInfoDAO;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.fisheye.rep.impl.CommonStringTables;
import com.evbevex.fisheye.rep.impl.TagTreeVisitor;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public abstract class BaseRevisionCache implements RevisionCache {

    /**
     * Guarded by locking the list itself. Both addListener and the multicaster take that lock, so
     * an add from another thread waits for any fan-out in progress.
     */
    private final List<CacheListener> listeners = new LinkedList<CacheListener>();

    /**
     * A single listener that forwards cacheUpdated to every registered listener, in the order they
     * were added, while holding the list lock.
     */
    protected final CacheListener eventMulticaster = new CacheListener() {
        public void cacheUpdated() {
            synchronized (listeners) {
                for (CacheListener listener : listeners) {
                    listener.cacheUpdated();
                }
            }
        }
    };

    public void addListener(CacheListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public FileRevision getLatestFileRevision(Path path) throws DbException {
        return null; // todo write! (or delete old code obsoleted by this)
    }

    /**
     * Defaults logical to false; the one-argument getFullFileHistory below does the same.
     */
    public FileHistory getFileHistory(Path lpath) throws DbException
    {
        return getFileHistory(lpath, false);
    }

    public FileHistory getFullFileHistory(Path lpath) throws DbException
    {
        return getFullFileHistory(lpath, false);
    }

    public CacheListener getEventMulticaster() {
        return eventMulticaster;
    }

    public List<String> findBranches(Path lpath) throws DbException
    {
        // The TreeSet merges names from the three branch indexes, dropping duplicates and
        // returning them in natural string order.
        final Set<String> result = new TreeSet<String>();

        findMatchingStringTerms(lpath, CommonSchema.E_MOD_ON_BRANCH_TO_REVID, result);
        findMatchingStringTerms(lpath, CommonSchema.E_UNMOD_ON_BRANCH_TO_REVID, result);
        findMatchingStringTerms(lpath, CommonSchema.E_BP_ON_BRANCH_TO_REVID, result);

        return new ArrayList<String>(result);
    }

    public List<String> findAuthors(Path lpath) throws DbException {
        // Unlike findBranches, nothing here sorts or de-duplicates; terms are kept in the order
        // the visitor reports them.
        final List<String> result = new LinkedList<String>();
        findMatchingStringTerms(lpath, CommonSchema.E_AUTHOR_TO_REVID, result);
        return result;
    }

    private void findMatchingStringTerms(Path lpath, _EntityClass entity, final Collection<String> result)
            throws DbException {
        visitMatchingStringTerms(lpath, true, entity, new CommonQuery3Helper.StringVisitor() {
            // Returning true keeps the visit going, so every matching term is collected.
            public boolean visit(String term) {
                result.add(term);
                return true;
            }
        });
    }

    public void visitMatchingStringTerms(Path dir, boolean findLogical,
                                         _EntityClass entity, CommonQuery3Helper.StringVisitor v)
            throws DbException
    {
        // t0 is always taken, but the elapsed time is only logged when PERF_LOG debug is enabled.
        long t0 = System.currentTimeMillis();
        Query3 q = findRevisionsUnderDirQuery3(dir, findLogical);
        CommonQuery3Helper.visitMatchingStringTerms(getInfDb().get(), q, entity, v);

        if (Logs.PERF_LOG.isDebugEnabled()) {
            long t1 = System.currentTimeMillis();
            Logs.PERF_LOG.debug("findMatching " + entity + " for /" + dir + (findLogical ? " logically" : "") +
                    " computed in " + (t1 - t0) + "ms");
        }
    }

    public int countRevisions(Path path, long fromdate, long todate, Query3 matching) throws DbException
    {
        AndQuery3 query = CommonQuery3Helper.findRevisionsUnderDirQuery3(path, isCaseSensitive());
        // Both bounds are inclusive: with fromdate equal to todate, only revisions at exactly that
        // timestamp count. A null matching adds no extra clause.
        query.addClause(new AnyLongRangeQuery3(CommonSchema.E_DATE_TO_REVID, fromdate, true, todate, true));
        if (matching != null) {
            query.addClause(matching);
        }

        LuceneConnection conn = null;
        return query.countMatches(getInfDb().get(), conn);
    }

    public DirInfo findDirInfo(Path lpath) throws DbException
    {
        CommonDirInfoDAO dao = new CommonDirInfoDAO(getInfDb(), getCommonStringTables(), isCaseSensitive());
        return dao.load(lpath);
    }

    public int findLastSuccessor(int revid) throws DbException {
        TagTreeVisitor v = new TagTreeVisitor(getInfDb().get());
        return v.findLastSuccessor(revid);
    }

    public boolean isBefore(final int revIdA, int revIdB) throws DbException {
        final TagTreeVisitor v = new TagTreeVisitor(getInfDb().get());
        // A one-element array lets the anonymous visitor set the result. Returning false stops the
        // predecessor walk of revIdB as soon as revIdA is met; if it is never met, the result
        // stays false.
        final boolean[] result = new boolean[] {false};
        v.visitPredecessors(revIdB, new TagTreeVisitor.AncestorVisitor() {
            public boolean visitAncestor(int revid, int pred) {
                if (revid == revIdA) {
                    result[0] = true;
                    return false;
                } else {
                    return true;
                }
            }
        });

        return result[0];
    }


    public boolean isAfter(int revIdA, int revIdB) throws DbException {
        // Equal ids return false before the walk, whatever visitPredecessors does with its
        // starting revision; otherwise A is after B when B is before A.
        if (revIdA == revIdB) return false;
        return isBefore(revIdB, revIdA);
    }

    public abstract CommonStringTables getCommonStringTables();

    public abstract CommonRevInfoDAO getCommonRevInfoDAO() throws DbException;

    public abstract void touchLastModifiedDate() throws DbException;

    public List<Hunk> getHunks(RevInfoKey key) throws DbException {
        // The same DAO first resolves the key to a revid and then loads the hunks for it.
        CommonRevInfoDAO dao = getCommonRevInfoDAO();
        int revid = dao.getRevId(key);
        return dao.getHunks(revid);
    }
}
