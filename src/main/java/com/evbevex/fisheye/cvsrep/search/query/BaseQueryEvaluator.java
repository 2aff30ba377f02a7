/*
 * Runs a FishQuery against the revision store entirely in memory. Subclasses supply the revision
 * cache, the Lucene connection and the translation of the query into an AndQuery3. performQuery
 * evaluates that query against the cache's item space and collects every matching revision id.
 * doInMemoryResults then optionally sorts the ids by date, groups them and wraps them as
 * SimpleSearchResults carrying the query's return clause. Sorting runs before grouping, so the
 * grouper marks group starts over the list in its final order.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import cern.colt.GenericSorting;
import cern.colt.Swapper;
import cern.colt.function.IntComparator;

import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.cvsrep.search.SearchResults;
import com.evbevex.fisheye.cvsrep.search.SimpleGrouper;
import com.evbevex.fisheye.cvsrep.search.SimpleSearchResults;
import com.evbevex.fisheye.infinitydb.query3.AndQuery3;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.fisheye.util.CompareUtil;
import com.evbevex.obfuscate.idbk4ui8v._Attribute;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import gnu.trove.TIntArrayList;
import gnu.trove.TLongArrayList;

import java.io.IOException;

import org.apache.lucene.queryParser.ParseException;

/**
 * A base class that hosts all the proper execution logic for doing a query
 */
public abstract class BaseQueryEvaluator implements QueryEvaluator {

    protected abstract RevisionCache getRevisionCache();

    protected abstract LuceneConnection getLuceneConnection();

    protected abstract AndQuery3 createQuery3(FishQuery query) throws IOException, DbException;

    protected boolean isCaseSensitive() {
        return getRevisionCache().isCaseSensitive();
    }

    /**
     * @param query
     * @return a grouper of results or null
     */
    private SimpleGrouper getGroupByAttribute(FishQuery query) {
        // Codes 2, 3 and 4 are the values SimpleSearchParameters sets for file, dir and changeset
        // grouping. Any other code, including the revision code 1, returns null, so results stay
        // ungrouped with type revision.
        switch (query.getGroupByType()) {
            case 2:
                return new SimpleGrouper.LongAttributeGrouper(CommonSchema.RevInfo.A_REVKEY, "file");
            case 3:
                return new SimpleGrouper.LongAttributeGrouper(CommonSchema.RevInfo.A_FULLDIR, "dir");
            case 4:
                return new SimpleGrouper.StringAttributeGrouper(CommonSchema.RevInfo.A_CSID, "changeset");
            default:
                return null;
        }
    }

    @Override
    public SearchResults performQuery(FishQuery query) throws IOException, ParseException, DbException {
        long t0 = System.currentTimeMillis();
        final LuceneConnection conn = getLuceneConnection();
        AndQuery3 bq2 = createQuery3(query);
        _ItemSpace db = getRevisionCache().getInfDb().get();
        _ItemSpace result = bq2.asItemSpace(db, conn);
        // Up to limit matches are allowed, and the flag trips only on match limit+1; for example,
        // with a limit of 3, four matches throw and three do not.
        final int limit = query.getHintInMemoryResultLimit();
        final int STARTSIZE = 256;
        int count = 0;
        TIntArrayList revids = new TIntArrayList(STARTSIZE);
        _Cu cu = _Cu.alloc();
        boolean exceeded = false;
        // collect the matching revision ids
        while (result.next(cu)) {
            if (count >= limit) {
                exceeded = true;
            }
            count++;
            int revid = (int) cu.longAt(0);
            revids.add(revid);
        }
        // The limit check runs after the cursor is fully read, so an oversized result fails as a
        // whole instead of returning a truncated list.
        if (exceeded) {
            throw new DbException("your query sucks");
        }

        SearchResults collator = doInMemoryResults(query, db, revids);
        long t1 = System.currentTimeMillis();
        // Elapsed time covers query translation, evaluation, sorting and grouping.
        Logs.PERF_LOG.info("qlsearch: inmem q=" + bq2 + " in " + (t1 - t0) + "ms");
        return collator;
    }

    private SimpleSearchResults doInMemoryResults(
            FishQuery query, _ItemSpace db, TIntArrayList revids) throws DbException {

        // Sorting is skipped entirely for order type NONE, leaving revisions in cursor order.
        if (!FishQuery.ORDER_BY_TYPE.NONE.equals(query.getOrderByType())) {
            inMemoryOrderBy(db, revids, query.getOrderByType(), query.getOrderByDirection());
        }
        SimpleGrouper grouper = getGroupByAttribute(query);
        Object[] groupStarts = null;
        String type = "revision";
        if (grouper != null) {
            groupStarts = grouper.group(db, revids);
            type = grouper.getType();
        }
        // groupStarts stays null when no grouper applies, which SimpleSearchResults reads as
        // ungrouped.
        SimpleSearchResults collator = new SimpleSearchResults(getRevisionCache(), type, revids, groupStarts);
        collator.setMetaData(query.getReturnClause());
        return collator;
    }

    /**
     * Sorts the revision ids in place by revision date.
     */
    private void inMemoryOrderBy(_ItemSpace db, final TIntArrayList revids, FishQuery.ORDER_BY_TYPE orderByType,
                                 FishQuery.ORDER_BY_DIR orderByDirection) throws DbException {
        try {
            // Ordering uses the revision date attribute.
            _Attribute attr = CommonSchema.RevInfo.A_DATE;
            long defaultVal = 0L;
            int revidsSize = revids.size();
            final TLongArrayList values = new TLongArrayList(revidsSize);
            _Cu cu = _Cu.alloc();

            for (int i = 0; i < revidsSize; i++) {
                int revid = revids.get(i);
                // The cursor is rebuilt for each revision as entity, revision id, attribute. pl
                // records that prefix length, so db.next can fetch the value that follows it.
                cu.clear().append(CommonSchema.RevInfo.ENTITY).append(revid).append(attr);
                int pl = cu.length();
                // A revision with no stored date sorts as 0, so it comes first in ascending order
                // and last in descending order.
                long val = (db.next(cu, pl)) ? cu.longAt(pl) : defaultVal;
                values.add(val);
            }
            final boolean reverse = FishQuery.ORDER_BY_DIR.DESCENDING.equals(orderByDirection);
            // The comparator and the swapper work on positions. Each swap moves both arrays, so
            // values[i] always stays the date of revids[i].
            IntComparator comp = new IntComparator() {
                public int compare(int i, int j) {
                    long a = values.getQuick(i);
                    long b = values.getQuick(j);
                    int r = CompareUtil.compareTo(a, b);
                    // Negating the comparison reverses the order for DESCENDING; any other
                    // direction sorts ascending.
                    return reverse ? -r : r;
                }
            };
            Swapper swapper = new Swapper() {
                public void swap(int a, int b) {
                    int itmp = revids.getQuick(a);
                    revids.setQuick(a, revids.getQuick(b));
                    revids.setQuick(b, itmp);
                    long ltmp = values.getQuick(a);
                    values.setQuick(a, values.getQuick(b));
                    values.setQuick(b, ltmp);
                }
            };
            GenericSorting.mergeSort(0, revidsSize, comp, swapper);
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

}
