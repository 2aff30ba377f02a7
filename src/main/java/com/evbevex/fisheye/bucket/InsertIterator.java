/*
 * Runs an insertion into the Dir tree as an explicit stack of steps instead of nested calls.
 * insert handles the starting node, which may push further steps through addRecursion, then pops
 * and executes steps until none remain, with the newest step first.
 */
package com.evbevex.fisheye.bucket;

import com.evbevex.fisheye.rep.DbException;

import java.util.Stack;

class InsertIterator {

    final private Stack<InsertRecursion> stack = new Stack<InsertRecursion>();

    private void addRecursion(InsertRecursion rec) {
        stack.push(rec);
    }

    public void insert(Dir node, ParameterSetInsert parameters, int depth) throws DbException {
        node.insertData(parameters, depth, this);
        while (!stack.empty()) {
            InsertRecursion rec = stack.pop();
            rec.execute(this);
        }

    }


    public void addRecursion(Dir node, ParameterSetInsert parameters, final int depth, boolean createNew) {
        addRecursion(new InsertRecursion(node, parameters, depth, createNew));
    }


}
