/*
 * Totals bucket data over a tree of Dir nodes without deep call recursion. getBuckets starts one
 * Dir with this collector, nodes feed results in through add, and further visits are queued
 * through addRecursion. The queued SumRecursion entries are then run off a stack until none
 * remain.
 */
package com.evbevex.fisheye.bucket;

import com.evbevex.fisheye.rep.DbException;

import java.util.Stack;

/**
 * Call nodes into this with results from each bucket in order to total it All.
 */
class SumCollector
{

    private final Stack<SumRecursion> stack = new Stack<SumRecursion>();
    private BucketDataCollection total;

    public SumCollector()
    {
        total = new BucketDataCollection();
    }

    public void add(String key, BucketData value) throws DbException {
        total.add(key, value);
    }

    public void add(BucketDataCollection collection) throws DbException {
        total.add(collection);
    }

    private void addRecursion(SumRecursion rec)
    {
        stack.push(rec);
    }

    public void addRecursion(Dir element, ParameterSet parameters, int depth)
    {
        addRecursion(new SumRecursion(element, parameters, depth));
    }

    public void addRecursion(Dir element, ParameterSet parameters, int depth, String key)
    {
        addRecursion(new SumRecursion(element, parameters, depth, key));
    }

    public BucketDataCollection getBuckets(Dir element, ParameterSetRetrieve parameters) throws DbException
    {
        // Reset on each call, so a result returned earlier is never added to again.
        total = new BucketDataCollection();
        element.getBuckets(parameters, -1, this);
        while (!stack.empty()) stack.pop().execute(this);
        return total;
    }

}
