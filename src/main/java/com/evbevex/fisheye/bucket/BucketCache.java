package com.evbevex.fisheye.bucket;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Simple cache class for BucketDataCollection objects. An upper limit of 10 entries are kept to ensure that
 * the cache doesn't grow bigger than it really needs to be.
 */
public class BucketCache {
    private final int MAX_CACHE_SIZE = 10 ;

	Map<String,BucketDataCollection> data;
	LinkedList<String> order;

	public BucketCache() {
		super();
		data = new HashMap<String,BucketDataCollection>();
	    order = new LinkedList<String>();
	}
	
	public void clear() {
        data = new HashMap<String, BucketDataCollection>();
        order = new LinkedList<String>();
	}
	
	public BucketDataCollection getData(String key) {
        return data.get(key);
	}
	
	public void addData(BucketDataCollection newData, String newKey) {
        if(order.contains(newKey)) {
            order.remove(newKey);
        }
        // Most recently added key sits at the head of the list, so the tail is always the oldest
        // entry and the first one to be evicted.
        order.addFirst(newKey);
        // Eviction runs before the put, so the cache holds at most MAX_CACHE_SIZE entries. When
        // the newKey was already present, removing it first means re-adding it never triggers an
        // eviction.
        if(order.size() > MAX_CACHE_SIZE) {
            String oldKey = order.getLast();
            data.remove(oldKey);
            order.remove(oldKey);
        }
        data.put(newKey, newData);
	}
	
}
