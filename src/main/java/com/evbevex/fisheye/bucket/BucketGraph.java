package com.evbevex.fisheye.bucket;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryStatus;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * This is the main entrypoint for bucket graphs. Client side use: Construct an instance of this class (for a repository) Call commit() after updates Call
 * addRevision() for each revision addition, deletion, and update Call getXYSeries(), getPieData(), or getAvailableExtensions() for various retrievals
 * 
 */

public class BucketGraph {
	private Dir root;
	/**
	 * Revision dates are stored as buckets of this unit. Readers must use the same unit to turn
	 * buckets back into dates.
	 */
	private final PeriodUnit periodSlurp = PeriodUnit.DAY;// Bucket slippage granularity.
    private final Object drawGraphAddDataLock = new Object() ; // Object used to synchronize access to cache code when adding data
	private String repname;
	private final boolean caseSensitive;
	/**
	 * Static, so the cache is shared by every BucketGraph. Keys are therefore prefixed with
	 * repname in getBuckets.
	 */
	private static BucketCache bucketCache = new BucketCache();

    private TimeZone getTimeZone() throws DbException {
        return TimeZone.getTimeZone(root.loadTimeZone());
    }

    public BucketGraph(InfinityDbHandle dbh, String repname, boolean caseSensitive) throws DbException {
		root = new Dir(0, new InfinityDBConnector(dbh, repname));
		this.repname = repname;
		this.caseSensitive = caseSensitive;
	}
	
	
	Dir getRoot() {
		return root;
	}

	public void commit() throws DbException {
		root.commit();
	}

	private void addRevision(Path path, String branch, Date date, int linecountChange, int numRevisions, String commitAuthor, boolean isTrunklike)
			throws DbException {

		Period period = new Period(periodSlurp, date, getTimeZone());
		int bucket = period.getBucket();

        synchronized(drawGraphAddDataLock) {
            // Any write can change the sums of any cached query, so the whole cache is dropped
            // before inserting. This is done under the same lock as getBuckets, so a read cannot
            // cache stale data mid-insert.
            bucketCache.clear() ;
            new InsertIterator().insert(root,
                new ParameterSetInsert(path, branch, bucket, linecountChange, numRevisions, commitAuthor, isTrunklike, caseSensitive), -1);
        }
	}

	public void updateRevision(Path path, String branch, Date date, int linecountChange, String commitAuthor, boolean isTrunklike) throws DbException {
		// Passes 0 revisions so only the linecount changes; the revision count stays the same.
		addRevision(path, branch, date, linecountChange, 0, commitAuthor, isTrunklike);
	}

	public void addRevision(Path path, String branch, Date date, int linecountChange, String commitAuthor, boolean isTrunklike) throws DbException {
		addRevision(path, branch, date, linecountChange, 1, commitAuthor, isTrunklike);
	}

	void addRevision(Path path, String branch, int bucket, int linecountChange, String commitAuthor, boolean isTrunklike)
			throws DbException {

        synchronized(drawGraphAddDataLock) {
            bucketCache.clear() ;
            new InsertIterator().insert(root,
                new ParameterSetInsert(path, branch, bucket, linecountChange, 1, commitAuthor, isTrunklike, caseSensitive), -1);
        }
	}

	public void updateAuthorBlame(Path path, String branch, Date date, Map<String, Integer> linecountByAuthor, boolean isTrunklike) throws DbException {
		// Only update the linecount for the author, but don't upate revcount.

		int bucket;
		Period period = new Period(periodSlurp, date, getTimeZone());
		bucket = period.getBucket();

        synchronized(drawGraphAddDataLock) {
            bucketCache.clear() ;
            new InsertIterator().insert(root,
                new ParameterSetInsert(path, branch, bucket, linecountByAuthor, 0, isTrunklike, caseSensitive), -1);
        }
	}

	void updateAuthorBlame(Path path, String branch, int bucket, Map<String, Integer> linecountByAuthor, boolean isTrunklike) throws DbException {
		// Only update the linecount for the author, but don't upate revcount.

        synchronized(drawGraphAddDataLock) {
            bucketCache.clear() ;
            new InsertIterator().insert(root,
                new ParameterSetInsert(path, branch, bucket, linecountByAuthor, 0, isTrunklike, caseSensitive), -1);
        }
	}

	/**
	 * Gets pie graph data for the specified ParameterSet at the specified date.
	 * 
	 * @param params     Settings for graph
	 * @param date       Date to retrieve data for
	 * @param renameRules  Rules to rename and aggregregate data points
	 * @return Calculated pie data
	 * @throws DbException
	 */
	public CalculatedBucketGraphPie getPieData(ParameterSetRetrieve params, Date date, RenamingRules renameRules)
			throws DbException {
        BucketDataCollection bucketsAll = getBuckets(params);
        return new CalculatedBucketGraphPie(date, bucketsAll, periodSlurp, getTimeZone(), renameRules);
	}


    /**
	 * Gets pie graph data for the specified ParameterSet at the specified date.
	 *
	 * @param params     Settings for graph
	 * @param date       Date to retrieve data for
	 * @param renameRules  Rules to rename and aggregregate data points
     * @param maxItems  Max number of items to show in pie chart legend.
	 * @return Calculated pie data
	 * @throws DbException
	 */
	public CalculatedBucketGraphPie getPieData(ParameterSetRetrieve params, Date date, RenamingRules renameRules, Integer maxItems) throws DbException {
        if (maxItems == null) return getPieData(params, date, renameRules) ;
        BucketDataCollection bucketsAll = getBuckets(params);
        return new CalculatedBucketGraphPie(date, bucketsAll, periodSlurp, getTimeZone(), renameRules, maxItems);
    }

    /**
	 * Gets series graph data for the specified ParameterSet.
	 * 
	 * @param params     Settings for graph
	 * @param width      Pixel width of graph
	 * @return Calculated series data
	 * @throws DbException
	 */
	public CalculatedBucketGraphXY getXYSeries(ParameterSetRetrieve params, int width)
			throws DbException {
        return getXYSeries(params, width, null, null, true, null, null);
	}
	
	/**
	 * Gets series graph data for the specified ParameterSet.
	 * 
	 * @param params     Settings for graph
	 * @param periodGraph  Period to display on x axis
	 * @return Calculated series data
	 * @throws DbException
	 */
	public CalculatedBucketGraphXY getXYSeries(ParameterSetRetrieve params, PeriodUnit periodGraph)
			throws DbException {
        BucketDataCollection bucketsAll = getBuckets(params);

        // getFirst returns null for an empty collection.
        BucketData buckets = bucketsAll.getFirst();
        if (buckets == null || buckets.size() == 0){
            return new CalculatedBucketGraphXY() ;
        } else {
            return new CalculatedBucketGraphXY(getTimeZone(), bucketsAll, params.isTrunkLike(), periodSlurp, periodGraph, repname, null, null);
        }
	}
	
	/**
	 * Gets series graph data for the specified ParameterSet.
	 * 
	 * @param params     Settings for graph
	 * @param width      Pixel width of graph
	 * @param date1      Start date for range for horizontal axis, or null for the minimum date in the data set
	 * @param date2      End date for range for horizontal axis, or null for "now"
	 * @param isMiniChart   true => the minichart version of the dataset (no axis, no labels)
	 * @param renameRules  Rules to rename and aggregregate data points
	 * @return Calculated series data
	 * @throws DbException
	 */
	public CalculatedBucketGraphXY getXYSeries(ParameterSetRetrieve params, int width, Date date1, Date date2,
			boolean isMiniChart, RenamingRules renameRules, Integer maxItems) throws DbException {

        BucketDataCollection bucketsAll = getBuckets(params);

		if (bucketsAll.collectionCount() <= 0){
			return new CalculatedBucketGraphXY() ;
		} else {
			return new CalculatedBucketGraphXY(getTimeZone(), bucketsAll, params.isTrunkLike(), periodSlurp, width, date1, date2, repname,
					isMiniChart, params.isNoBreakdown(), maxItems, renameRules);
		}
	}

    public BucketDataCollection getBuckets(ParameterSetRetrieve params) throws DbException {
        // Retrieve the data. Only one thread at a time should be running queries.
        synchronized(drawGraphAddDataLock) {
            // The key relies on ParameterSetRetrieve.toString() differing for every distinct
            // query.
            String key = repname + ": " + params.toString();

            BucketDataCollection result = bucketCache.getData(key);
			if (result == null) {
                result = new SumCollector().getBuckets(root, params);
				if(params.isNoBreakdown()) {
					result.renameKey(params.getFormattedLabel());
				}
				bucketCache.addData(result, key) ;
                // The freshly built result is both cached and returned. A caller that mutates it
                // also changes the cached entry.
                return result ;
            } else {
                // A cached hit is returned as a copy, so callers cannot change the cached entry.
                return result.copy() ;
            }
        }

    }

	/**
	 * Gets available extensions for the specified filter.
	 * 
	 * @param path
	 * @return List of extensions
	 * @throws DbException
	 */
	public List<String> getAvailableExtensions(Path path) throws DbException {
		List<String> extns = new ExtnCollector().getAvailableExtensions(root, new ParameterSet(path)); 
		// remove(Object) drops only one occurrence per call, hence the loops.
		while (extns.contains("__ALL_EXTENSIONS__"))
			extns.remove("__ALL_EXTENSIONS__");
		while (extns.contains("__NO_EXTENSION__"))
			extns.remove("__NO_EXTENSION__");
		return extns;
	}

	/**
	 * Shallow printable string
	 */
	public String toString() {
		return root.toString();
	}

	/**
	 * Full, deep printable string, This may be slow
	 * 
	 * @throws DbException
	 */
	public String toStringFull() throws DbException {
		return root.toStringFull();
	}

	public void reloadFromRevisionCache(RevisionCache cache, RepositoryStatus status) throws DbException {
        RevCacheReader reader = new RevCacheReader(this, cache, status);
        reader.loadFromRevCache();
	}

	InfinityDBConnector getConnector() {
		return root.getConnector();
	}

	public boolean isAtCurrentVersion() throws DbException {
		return root.getConnector().isAtCurrentVersion();
	}

	public String loadTimeZone() throws DbException {
		return root.getConnector().loadTimeZone();
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}
	
	public boolean isAuthorBlameDone(int revid) throws DbException {
		return root.getConnector().isAuthorBlameDone(revid);
	}
	
	public void setAuthorBlameDone(int revid) throws DbException {
		root.getConnector().setAuthorBlameDone(revid);
	}
	
	public void setAuthorBlameDoneMinimum(int revid) throws DbException {
		root.getConnector().saveMinAuthorBlameDone(revid);
	}
	
	public int getAuthorBlameDoneMinimum() throws DbException {
		return root.getConnector().loadMinAuthorBlameDone();
	}
}
