/*
 * A deferred insertion step for InsertIterator. execute calls insertNewChild or insertData on the
 * stored Dir, with the stored depth and parameters cast to ParameterSetInsert, choosing between
 * them by createNew.
 */
package com.evbevex.fisheye.bucket;

import com.evbevex.fisheye.rep.DbException;

class InsertRecursion extends Recursion {
    private boolean createNew;

    InsertRecursion(Dir node, ParameterSetInsert parameters, final int depth, boolean createNew) {
        super(node, parameters, depth);
        this.createNew = false;

        this.createNew = createNew;
    }

    public void execute(InsertIterator it) throws DbException {
        if (createNew) {
            node.insertNewChild((ParameterSetInsert) parameters, depth, it);
        } else {
            node.insertData((ParameterSetInsert) parameters, depth, it);
        }

    }


}
