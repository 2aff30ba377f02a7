/*
 * A queued step for ExtnCollector: running it asks the stored node for its extensions at the
 * stored depth.
 */
package com.evbevex.fisheye.bucket;

import com.evbevex.fisheye.rep.DbException;

public class ExtnRecursion extends Recursion {

    ExtnRecursion(Dir node, ParameterSet parameters, int depth) {
        super(node, parameters, depth);
    }

    public void execute(ExtnCollector collection) throws DbException {
        node.getAvailableExtns(parameters, depth, collection);
    }

}
