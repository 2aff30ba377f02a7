package com.evbevex.fisheye.bucket;

import com.evbevex.fisheye.rep.DbException;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * This data structure represents a single graph's worth of data associated with a single file or directory for the specified period of time.
 *
 * This is for a single item over a continuous period of time - e.g. linecount, code committed, for a single file.
 *
 */


public class BucketData implements Iterable<Map.Entry<Integer, BucketDataElement>> {
    private TreeMap<Integer, BucketDataElement> data;

    public BucketData() {
        data = new TreeMap<Integer, BucketDataElement>();
    }

    public BucketData(Integer bucket, int linecount, int revcount) {
        this();
        add(bucket, linecount, revcount);
    }

    /**
     *
     * @return Number of buckets holding data
     */
    public int size() {
        return data.size();
    }

    public boolean hasBucket(int bucket) {
        return data.containsKey(bucket);
    }

    public BucketDataElement getBucketData(int bucket) {
        return data.get(bucket);
    }

    /**
     * An existing element is updated in place by adding to it. A null bucket fails inside the
     * TreeMap lookup.
     */
    public void add(Integer bucket, int linecount, int revcount) throws NullPointerException {
        BucketDataElement dataElement = getBucketData(bucket);
        if (dataElement == null) {
            // No existing entry for this bucket
            dataElement = new BucketDataElement(linecount, revcount);
        } else {
            // Update existing entry
            dataElement.add(linecount, revcount);
        }
        data.put(bucket, dataElement);
    }

    public String toString() {
        return data.toString();
    }

    public void addAllValues(BucketData newData) throws DbException {
        for (Map.Entry<Integer, BucketDataElement> element : newData) {
            add(element.getKey(), element.getValue().getLinecount(), element.getValue().getRevcount());
        }
    }

    // Need to be able to iterate over these items.
    public Iterator<Map.Entry<Integer, BucketDataElement>> iterator() {
        return data.entrySet().iterator();
    }

    /**
     * Throws NoSuchElementException when no bucket has been added.
     */
    public int getFirstBucket() {
        return data.firstKey();
    }

    public int getLastBucket() {
        return data.lastKey();
    }

    public Integer[] getBucketNames() {
        Integer[] bucketNames = new Integer[size()];
        data.keySet().toArray(bucketNames);
        return bucketNames;
    }

    /**
     * Running sum of linecount over all buckets up to and including the given bucket, in key
     * order. For example, buckets {1:5, 3:-2, 7:4} at bucket 5 give 3.
     */
    public Integer getTotalAtBucket(int bucket) {
        // Add up all the data up to the specified bucket
        int total = 0;
        for (Map.Entry<Integer, BucketDataElement> dataElement : data.entrySet()) {
            // TreeMap iterates keys in ascending order, so the first key past the bucket ends the
            // sum.
            if (dataElement.getKey() > bucket) return total;
            total += dataElement.getValue().getLinecount();
        }
        return total;
    }

    /**
     * Builds new BucketDataElement instances, so changing the copy leaves this object's elements
     * untouched.
     */
    public BucketData copy() {
        BucketData copy = new BucketData();
        for (Map.Entry<Integer, BucketDataElement> entry : data.entrySet()) {
            copy.add(entry.getKey(), entry.getValue().getLinecount(), entry.getValue().getRevcount());
        }
        return copy;
    }
}
