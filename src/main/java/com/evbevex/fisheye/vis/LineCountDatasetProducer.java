/*
 * Builds JFreeChart datasets of lines of code. Pie and XY datasets come straight from an
 * AnnotationColourer's legend, while line-count-over-time series for a path, author or branch come
 * from LinecountCollator objects. Collators are computed by a LinecountCalculator through
 * LineCountValueFactory and held in an LRUCache keyed by QueryParams. The cache listener saves
 * each added collator to a LocCacheDAO file store under the repository's cache directory and
 * deletes it when the entry is removed. Each entry records the revision cache's last-modified
 * date, so a later lookup can rebuild the collator or merge newer revisions into it, and all
 * lookups lock the query cache.
 */
package com.evbevex.fisheye.vis;

import cern.colt.GenericSorting;
import cern.colt.Swapper;
import cern.colt.function.IntComparator;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.impl.LocCacheDAO;
import com.evbevex.fisheye.util.CompareUtil;
import com.evbevex.fisheye.util.IntSequence;
import com.evbevex.fisheye.util.LRUCache;

import gnu.trove.TObjectLongHashMap;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Can produce various LOC related chart datasets from RepositoryEngines
 */
public class LineCountDatasetProducer {
    private final RepositoryEngine mRep;
    /**
     * Stays null when the cache directory or store cannot be created; every use checks for null,
     * and collators are then kept only in memory on their CacheValue.
     */
    private LocCacheDAO mDao;
    private final LRUCache mQueryCache;
    /**
     * Gives each new CacheValue its first store key; the store's save may return a different key,
     * which replaces it.
     */
    private final IntSequence mSeq;
    private static final int MAX_CACHE_ENTRIES = 1000;

    /**
     * A failed mkdirs or store creation is logged rather than thrown, so the producer still works,
     * just without the file store.
     */
    public LineCountDatasetProducer(final RepositoryEngine repCfg) {
        mRep = repCfg;
        final File cacheDir = getCacheDir(repCfg);
        try {
            IOHelper.mkdirs(cacheDir);
            mDao = new LocCacheDAO(cacheDir);
        } catch (IOException e) {
            Logs.APP_LOG.error("Could not create cache dir: " + cacheDir, e);
        }
        // The listener ties the file store to cache membership: added entries are saved, removed
        // entries are deleted, and removing everything clears the whole store.
        mQueryCache = new LRUCache(MAX_CACHE_ENTRIES, false, new FileSystemCacheListener());
        mSeq = new IntSequence();
    }

    /**
     * Deletes every stored collator; does nothing without a store. Also reached from the
     * listener's removedAll.
     */
    public void clear() {
        if (mDao != null) {
            mDao.deleteAll();
        }
    }

    /**
     * For example, a repository named foo maps to the var directory plus cache/foo/locdata.
     */
    private static File getCacheDir(final RepositoryEngine rep) {
        return new File(AppConfig.getVarDir(), "cache/" + rep.getName() + "/locdata");
    }

    // Wrapper for values stored in LRUCache
    static class CacheValue {
        /**
         * Compared with the current last-modified date in updateValue; equal dates mean the entry
         * is still current.
         */
        long repLastModDate;
        int valueKey;
        /**
         * Holds a freshly built or updated collator. With a store it is cleared after
         * lazyLoadCollator reads it once; without a store it is the only copy and is kept.
         */
        LinecountCollator tmpCollator = null;

        public CacheValue(final long dateCreated, final int id) {
            reset(dateCreated, id);
        }

        public void reset(final long dateCreated, final int id) {
            this.repLastModDate = dateCreated;
            this.valueKey = id;
        }

        public String toString() {
            return "" + valueKey;
        }
    }

    /**
     * Get a pie dataset containing the lines of code for each author
     *
     * @param data the annotated content's colouring data and legend
     * @return PieDataset for the content's authors
     */
    public PieDataset produceAuthorLineCountDataset(AnnotationColourer data) {
        // Legend names become map keys, so when two entries share a name only the last value put
        // is kept.
        TObjectLongHashMap map = new TObjectLongHashMap();
        List<LegendValue> legend = data.getLegend();
        for (Iterator<LegendValue> iterator = legend.iterator(); iterator.hasNext();) {
            LegendValue value = iterator.next();
            map.put(value.getName(), value.getLinesOfCode());
        }
        DefaultPieDataset pie = new DefaultPieDataset();
        consolidatePieData(map, pie);
        return pie;
    }

    /**
     * Get an XY dataset from the age annotation data containing number of lines of code added over time
     *
     * @param data the content's age colouring data extracted from the annotation
     * @return an XYDataset populated
     */
    public XYDataset produceAgeLineCountDataset(AnnotationColourer data) {
        // The single series is named "LOC"; x is each legend entry's key and y its line count.
        XYSeriesCollection dataset = new XYSeriesCollection();

        List<LegendValue> legend = data.getLegend();

        XYSeries series = new XYSeries("LOC");
        for (Iterator<LegendValue> iterator = legend.iterator(); iterator.hasNext();) {
            LegendValue value = iterator.next();
            series.add(value.getKey(), value.getLinesOfCode());
        }

        dataset.addSeries(series);
        return dataset;
    }

    /**
     * Get a category dataset from the age/blame annotation data containing author versus age (days)
     *
     * @param colouer the content's age/blame colouring data extracted from the annotation
     * @return a CategoryDataset populated
     */
    public CategoryDataset produceAgeBlameLineCountDataset(AnnotationColourer colouer) {
        // The cast fails with ClassCastException unless the caller passes an AgeBlameColourer.
        AgeBlameColourer producer = (AgeBlameColourer) colouer;
        return producer.getDataset();
    }

    /**
     * Builds one series per author, named after the author. Authors whose collator could not be
     * built or read (null) are left out rather than failing the whole dataset.
     */
    public XYSeriesCollection produceAuthorLineCountDataset(final Path dir, final List<String> authors,
            final String branch) {
        XYSeriesCollection linecounts = new XYSeriesCollection();
        for (String author : authors) {
            final LinecountCollator value = getCachedCollator(dir, author, branch);
            if (value != null) {
                linecounts.addSeries(value.createLineCountSeries(author));
            }
        }
        return linecounts;
    }

    public XYSeriesCollection produceLineCountDataset(final Path dir, final String branch) {
        XYSeriesCollection linecounts = new XYSeriesCollection();
        // A null branch means trunk, so the series is labelled "(trunk)".
        final String title = (branch == null) ? "(trunk)" : branch;
        // get branch.
        final LinecountCollator value = getCachedCollator(dir, null, branch);
        if (value != null) {
            linecounts.addSeries(value.createLineCountSeries(title));
        }
        return linecounts;
    }

    /**
     * Trunk queries and any query with an author build QueryParams with path, author and optional
     * branch. A branch-wide query (branch set, no author) goes through getBranchCollator, whose
     * params carry no author. Either way the cache is looked up with the params as key and a
     * factory to create or refresh the value. Returns null after logging if the factory or the
     * store read fails.
     */
    private LinecountCollator getCachedCollator(final Path dir, final String author, final String branch) {
        try {
            final LinecountCollator collator;
            if (branch == null || author != null) {
                final LinecountCalculator calc = new LinecountCalculator();
                final LRUCache.ValueFactory factory = new LineCountValueFactory(calc);
                final QueryParams params = new QueryParams();
                params.setPath(dir);
                params.addAuthor(author);
                if (branch != null) {
                    params.setBranch(branch);
                }
                calc.setParams(params);
                // Lookup and lazy load share one lock on the cache, so two callers cannot both
                // take the same pending tmpCollator or see it half cleared.
                synchronized (mQueryCache) {
                    CacheValue value = (CacheValue) mQueryCache.get(params, factory);
                    collator = lazyLoadCollator(value);
                    return collator;
                }
            } else {
                synchronized (mQueryCache) {
                    CacheValue value = getBranchCollator(dir, branch);
                    collator = lazyLoadCollator(value);
                    return collator;
                }
            }
        } catch (LRUCache.ValueFactoryException e) {
            // The factory's own exception is wrapped, so the inner exception is what gets logged.
            Logs.APP_LOG.warn(e.getException().getMessage(), e.getException());
        } catch (DbException e) {
            Logs.APP_LOG.warn(e.getMessage(), e);
        }
        return null;
    }

    /**
     * With a store, the pending in-memory collator is returned if there is one, otherwise the
     * collator is read by valueKey. tmpCollator is then cleared so later calls read from the
     * store. For example, the first fetch after creation returns the built collator and the second
     * calls mDao.read(key). Without a store the in-memory collator is returned and kept.
     */
    private LinecountCollator lazyLoadCollator(final CacheValue value) throws DbException {
        if (mDao == null) {
            return value.tmpCollator;
        } else {
            final LinecountCollator collator = value.tmpCollator != null ? value.tmpCollator
                    : mDao.read(value.valueKey);
            value.tmpCollator = null;
            return collator;
        }
    }

    /**
     * Called only from getCachedCollator while it holds the cache lock. The params have path and
     * branch but no author.
     */
    private CacheValue getBranchCollator(final Path dir, final String branch) throws LRUCache.ValueFactoryException {
        final LinecountCalculator calc = new LinecountCalculator();
        final QueryParams branchParams = new QueryParams();
        branchParams.setPath(dir);
        branchParams.setBranch(branch);
        calc.setParams(branchParams);
        final LRUCache.ValueFactory factory = new LineCountValueFactory(calc);
        CacheValue value = (CacheValue) mQueryCache.get(branchParams, factory);
        return value;
    }

    /**
     * createValue builds a new entry. updateValue refreshes an existing one only when the
     * repository's last-modified date has moved since the entry was stamped.
     */
    private class LineCountValueFactory implements LRUCache.ValueFactory {
        private final LinecountCalculator mCalc;

        public LineCountValueFactory(final LinecountCalculator calc) {
            mCalc = calc;
        }

        public Object createValue() throws Exception {
            // The date is read before collecting, so a revision added during collection leaves the
            // entry looking stale on the next lookup rather than being missed.
            long serial = mRep.getRevisionCache().getLastModifiedDate();
            final LinecountCollator lc = createLinecount();
            final CacheValue value = new CacheValue(serial, mSeq.next());
            // if saved use it, if no stash temp copy
            value.tmpCollator = lc;
            return value;
        }

        public void updateValue(final Object key, final Object newValue) throws Exception {
            final CacheValue value = (CacheValue) newValue;
            final long currentSerial = mRep.getRevisionCache().getLastModifiedDate();
            // An unchanged date means no revisions were added since the last build, so the entry
            // is reused as is.
            if (currentSerial == value.repLastModDate) {
                return;
            }

            updateOrCreateCollator(key, value);
            // Stamps the new date and keeps the current valueKey, which updateLinecount may have
            // just replaced.
            value.reset(currentSerial, value.valueKey);
        }

        private void updateOrCreateCollator(final Object key, final CacheValue value) throws DbException {
            // rebuild from scratch unless an incremental update is possible
            if (!mCalc.incrementalUpdateSupported() || !mRep.getStatus().isDoneFullSlurp()) {
                // Locks the same CacheValue as updateLinecount, so a rebuild and a merge of one
                // entry never interleave.
                synchronized (value) {
                    mQueryCache.expire(key);
                    value.tmpCollator = createLinecount();
                }
            } else {
                updateLinecount(value);
            }
        }

        /**
         * Runs a full collection into a new collator through a StandardVisitor and logs the
         * elapsed milliseconds with the query params to the performance log.
         */
        private LinecountCollator createLinecount() throws DbException {
            long t0 = System.currentTimeMillis();
            final LinecountCollator lc = new LinecountCollator();
            mCalc.collectLineCounts(mRep, new LinecountCalculator.StandardVisitor(lc));
            long t1 = System.currentTimeMillis();
            Logs.PERF_LOG.debug("line counts collected in " + (t1 - t0) + "ms. " + mCalc.getParams());
            return lc;
        }

        /**
         * Picks up revisions newer than the collator's latest date and merges them in, saving the
         * result back and keeping the key the store returns.
         */
        private void updateLinecount(final CacheValue value) throws DbException {
            long t0 = System.currentTimeMillis();
            synchronized (value) {
                if (mDao == null) {
                    // no file store: update the in-memory collator directly
                    mCalc.updateLineCounts(mRep, value.tmpCollator.getMaxDomain(), new LinecountCalculator.StandardVisitor(value.tmpCollator));
                } else {
                    // The collator's latest domain value is passed as fromDate, so only later
                    // revisions are merged. Saving returns the key to keep, and the collator is
                    // also stashed so the next lazyLoadCollator need not read it back.
                    final LinecountCollator lc = mDao.read(value.valueKey);
                    mCalc.updateLineCounts(mRep, lc.getMaxDomain(), new LinecountCalculator.StandardVisitor(lc));
                    value.valueKey = mDao.save(value.valueKey, lc);
                    value.tmpCollator = lc;
                }
            }
            long t1 = System.currentTimeMillis();
            Logs.PERF_LOG.debug("line counts updated in " + (t1 - t0) + "ms. " + mCalc.getParams());
        }
    }

    private class FileSystemCacheListener implements LRUCache.CacheListener {
        public void removedValue(final Object key, final Object cached) {
            final CacheValue value = (CacheValue) cached;
            // Deleting by valueKey keeps the store limited to entries still in the cache.
            if (value != null && mDao != null) {
                mDao.delete(value.valueKey);
            }
        }

        public void addedValue(final Object key, final Object added) {
            if (added != null && mDao != null) {
                final CacheValue cacheValue = (CacheValue) added;
                try {
                    // The store may hand back a new key, which the entry keeps. A failure is only
                    // logged at debug, and the entry keeps its old key.
                    cacheValue.valueKey = mDao.save(cacheValue.valueKey, cacheValue.tmpCollator);
                } catch (DbException e) {
                    Logs.APP_LOG.debug("Error writing collator to filestore." + e.getMessage(), e);
                }
            }
        }

        public void removedAll() {
            // Emptying the cache wipes the whole store through clear.
            LineCountDatasetProducer.this.clear();
        }
    }

    /**
     * Copies the author totals into parallel arrays and sorts them largest first. Authors are then
     * added one by one until the running share exceeds 92 percent or 13 slices are in, and the
     * rest are summed into "other". Example with totals 50, 30, 15, 5: 50 gives 50%, 80 gives 80%,
     * 95 gives 95% > 92, so 5 becomes "other" beside three named slices.
     */
    private void consolidatePieData(final TObjectLongHashMap map, final DefaultPieDataset dataset) {
        final long[] vals = new long[map.size()];
        final String[] authors = new String[map.size()];

        long grandTotal = 0;
        Object[] keys = map.keys();
        for (int i = 0; i < keys.length; i++) {
            String author = (String) keys[i];
            long total = map.get(author);
            vals[i] = total;
            grandTotal += total;
            authors[i] = author;
        }

        // sort both arrays together, largest totals first
        IntComparator comp = new IntComparator() {
            public int compare(int i, int j) {
                long a = vals[i];
                long b = vals[j];
                return CompareUtil.compareTo(b, a);
            }
        };

        Swapper swapper = new Swapper() {
            public void swap(int a, int b) {
                String tmp = authors[a];
                authors[a] = authors[b];
                authors[b] = tmp;
                long tmpLong = vals[a];
                vals[a] = vals[b];
                vals[b] = tmpLong;
            }
        };

        // The comparator compares b to a to get descending order, and the swapper moves names and
        // totals together so each name stays paired with its total. Merge sort is stable, so equal
        // totals keep the map's key order.
        GenericSorting.mergeSort(0, map.size(), comp, swapper);

        // An empty map or all-zero totals give 0, which becomes 1 so the percentage division
        // cannot divide by zero.
        grandTotal = Math.max(1, grandTotal); // avoid div by zero
        final int OTHER_THRESH = 92; // 92 percent for first 12 or so, everything else to other
        final int OTHER_THRESH1 = 12;

        boolean throwIntoOther = false;
        long other = 0;
        long total = 0;
        for (int i = 0; i < vals.length; i++) {

            String author = authors[i];
            long val = vals[i];
            total += val;
            if (throwIntoOther) {
                other += val;
            } else {
                dataset.setValue(author, val);
                // Integer percentage, truncated: a running share of 92.9% computes as 92 and does
                // not yet trigger. Index 12 is the 13th author, so at most 13 named slices appear.
                throwIntoOther = (((total * 100) / grandTotal) > OTHER_THRESH) || i >= OTHER_THRESH1;
            }
        }

        // No "other" slice when everyone fit before the cutoff or the remaining totals are all
        // zero.
        if (other != 0) {
            dataset.setValue("other", other);
        }
    }
}
