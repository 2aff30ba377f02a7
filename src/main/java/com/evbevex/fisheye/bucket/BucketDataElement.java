package com.evbevex.fisheye.bucket;

/**
 * This data structure represents a single point in a graph. e.g. linecount and code committed for a single
 * file for a single day.
 * 
 */

public class BucketDataElement {
    private int linecount;
    private int revcount;

    BucketDataElement(int linecount, int revcount) {
        this.linecount = linecount;
        this.revcount = revcount;
    }

    public int getLinecount() {
        return linecount;
    }

    public int getRevcount() {
        return revcount;
    }

    public void add(BucketDataElement bucketDataElement) {
        add(bucketDataElement.linecount, bucketDataElement.revcount);
    }

    /**
     * Plain int addition; linecount may go negative from deletions.
     */
    public void add(int newLinecount, int newRevcount) {
        linecount += newLinecount;
        revcount += newRevcount;
    }

    public String toString() {
        return "[" + linecount + "," + revcount + "]";
    }
}
