/*
 * Collects the extensions under a directory into one sorted, duplicate-free set, using a stack of
 * queued steps rather than nested calls: nodes report extensions through add and queue further
 * work through addRecursion.
 */
package com.evbevex.fisheye.bucket;

import com.evbevex.fisheye.rep.DbException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

/**
 * Accumulates the extensions which exist in the items, for the current path.
 */
public class ExtnCollector {


    private final Stack<ExtnRecursion> stack = new Stack<ExtnRecursion>();
    private Set<String> total;


    public List<String> getAvailableExtensions(Dir element, ParameterSet params) throws DbException {
        total = new TreeSet<String>();
        element.getAvailableExtns(params, -1, this);
        // Each popped step may push more steps, so the loop runs until every queued step is done.
        while (!stack.empty()) {
            stack.pop().execute(this);
        }
        return new ArrayList<String>(total);
    }

    //queues a recursion step, run later by getAvailableExtensions
    private void addRecursion(ExtnRecursion rec) {
        stack.push(rec);
    }


    /**
     * Only valid during getAvailableExtensions, which creates total.
     */
    void add(Set<String> extns) {
        total.addAll(extns);
    }




    public void addRecursion(Dir element, ParameterSet parameters, int depth) {
        addRecursion(new ExtnRecursion(element, parameters, depth));
    }
}
