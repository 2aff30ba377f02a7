package com.evbevex.fisheye.bucket;

import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * This data structure represents a single graph's worth of data associated with a collection of files or directories for the specified time period.
 *
 * This is for a group of items over a continuous period of time - e.g. linecount, code committed, for multiple files.
 *
 */

public class BucketDataCollection implements Iterable<Map.Entry<String, BucketData>> {
    private final Map<String, BucketData> data;

    public BucketDataCollection() {
        super();
        data = new HashMap<String, BucketData>();
    }

    /**
     * On the first add of a key, the passed BucketData itself is stored. Later adds for that key
     * will mutate it.
     */
    public void add(String key, BucketData value) throws DbException {
        BucketData bucketData = get(key);
        if (bucketData == null) {
            // Create new element
            data.put(key, value);
        } else {
            // Update values for existing element
            bucketData.addAllValues(value);
            data.put(key, bucketData);
        }
    }

    public void add(BucketDataCollection collection) throws DbException {
        for (Map.Entry<String, BucketData> item : collection) {
            add(item.getKey(), item.getValue());
        }
    }

    public Iterator<Map.Entry<String, BucketData>> iterator() {
        return data.entrySet().iterator();
    }

    public BucketData get(String key) {
        return data.get(key);
    }

    public void add(String key, int bucket, int linecount, int revcount) {
        if (!data.containsKey(key)) {
            data.put(key, new BucketData());
        }
        data.get(key).add(bucket, linecount, revcount);
    }

    /**
     * Returns Integer.MAX_VALUE when the collection is empty. A member BucketData with no buckets
     * throws.
     */
    public int getFirstBucket() {
        int min = Integer.MAX_VALUE;
        for (BucketData bucketData : data.values()) {
            min = Math.min(min, bucketData.getFirstBucket());
        }
        return min;
    }

    /**
     * Returns Integer.MIN_VALUE when the collection is empty.
     */
    public int getLastBucket() {
        int max = Integer.MIN_VALUE;
        for (BucketData bucketData : data.values()) {
            max = Math.max(max, bucketData.getLastBucket());
        }
        return max;
    }

    public String toString() {
        return data.toString();
    }

    public int collectionCount() {
        return data.size();
    }

    public List<Pair<String, BucketData>> consolidateAndSort(Date dateEnd, PeriodUnit periodSlurp, PeriodUnit periodGraph, TimeZone timeZone, int maxElements, RenamingRules renameRules) throws DbException {

        // Rename keys as required & consolidate values
        if (renameRules != null) {
            // Each rule merges the data of all listed source keys under the rule's target key.
            // Source keys are removed, so a key is only merged once across rules.
            for (Pair<String, List<String>> rule : renameRules) {
                BucketData tmpData = new BucketData();
                for (String s : rule.getSecond()) {
                    if (data.containsKey(s)) {
                        tmpData.addAllValues(data.get(s));
                        data.remove(s);
                    }
                }
                // A target key is only created when some source existed. Otherwise it would put an
                // empty BucketData in the map.
                if (tmpData.size() != 0) {
                    // This merges into any data already held under the target key.
                    add(rule.getFirst(), tmpData);
                }
            }
        }


        // Sort by final value

        List<Pair<String, Integer>> lastVals = new ArrayList<Pair<String, Integer>>();
        List<Pair<String, BucketData>> newData = new ArrayList<Pair<String, BucketData>>();

        Period lastPeriodGraph = new Period(periodGraph, dateEnd, timeZone);
        // Bucket of the slurp-granularity period that starts at the end of the last graph period.
        // Values are totalled up to that bucket.
        Period lastPeriodSlurp = new Period(periodSlurp, lastPeriodGraph.getEndDate(), timeZone);

        // Get last value for each element
        for (Map.Entry<String, BucketData> data : this) {
            // Aggregate keys are left out of the ranking, so they never appear in the result.
            if (!data.getKey().equals("__ALL_AUTHORS__") && !data.getKey().equals("__ALL_EXTENSIONS__")) {
                lastVals.add(new Pair<String, Integer>(data.getKey(), data.getValue().getTotalAtBucket(lastPeriodSlurp.getBucket())));
            }
        }


        // Sort "lastVals" so that bigger absolute magnitudes get returned first. Sign is ignored for this purpose.
        Collections.sort(lastVals,
                new Comparator<Pair<String, Integer>>() {
                    public int compare(Pair<String, Integer> a, Pair<String, Integer> b) {
                        int absA = Math.abs(a.getSecond());
                        int absB = Math.abs(b.getSecond());
                        int stringComp = a.getFirst().compareToIgnoreCase(b.getFirst());
                        // Descending by absolute total; ties are broken by case-insensitive name,
                        // so the order is stable across calls.
                        return absA != absB
                                ? - (absA - absB)
                                : stringComp;
                    }
                }
        );

        // Create a new list, based on the original list, but with at most maxElements elements. The remaining elements should be grouped together
        // into one "Other" block.
        int numNotOther = lastVals.size() == maxElements ? maxElements : Math.min(maxElements - 1, lastVals.size());

        // Add all of the top elements to the new list
        for (int i = 0; i < numNotOther; i++) {
            String key = lastVals.get(i).getFirst();
            newData.add(new Pair<String, BucketData>(key, data.get(key)));
        }

        // If there are remaining elements, combine them all into one
        if (lastVals.size() > maxElements) {
            BucketData otherData = new BucketData();
            for (int i = numNotOther; i < lastVals.size(); i++) {
                String key = lastVals.get(i).getFirst();
                otherData.addAllValues(data.get(key));
            }
            newData.add(new Pair<String, BucketData>("Other", otherData));
        }


        return newData;
    }

    /**
     * Only acts when there is exactly one key. The loop then ends after one step, so modifying
     * keySet inside it is not reached again.
     */
    public void renameKey(String newName) {
        if (data.keySet().size() == 1) {
            for (String oldKey : data.keySet()) {
                BucketData bucketData = data.get(oldKey);
                data.remove(oldKey);
                data.put(newName, bucketData);
            }
        }
    }

    /**
     * With several keys, which one is returned depends on HashMap order.
     */
    public BucketData getFirst() {
        Iterator iterator = data.values().iterator();
        if (iterator.hasNext()) {
            BucketData bucketData = (BucketData) iterator.next();
            return bucketData;
        }
        return null;
    }

    /**
     * Deep copy, so callers can change the result without affecting cached data.
     */
    public BucketDataCollection copy() throws DbException {
        BucketDataCollection copy = new BucketDataCollection();
        for (Map.Entry<String, BucketData> entry : data.entrySet()) {
            copy.add(entry.getKey(), entry.getValue().copy());
        }
        return copy;
    }

}
