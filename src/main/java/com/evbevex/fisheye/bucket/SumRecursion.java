package com.evbevex.fisheye.bucket;

import com.evbevex.fisheye.rep.DbException;

/**
 * A deferred bucket recursion into the given Dir, restricted to a single key when one is set.
 */
class SumRecursion extends Recursion
{
    /**
     * A null key means every bucket key of the node is summed.
     */
    String key = null;

    SumRecursion(Dir node, ParameterSet parameters, int depth)
    {
        super(node, parameters, depth);
    }

    SumRecursion(Dir node, ParameterSet parameters, int depth, String key)
    {
        super(node, parameters, depth);
        this.key = key;
    }

    public void execute(SumCollector sum) throws DbException
    {
        // The parameters are always cast to ParameterSetRetrieve, so only recursions queued during
        // a retrieve may be executed.
        if (key != null) node.getBuckets((ParameterSetRetrieve) parameters, depth, sum, key);
        else node.getBuckets((ParameterSetRetrieve) parameters, depth, sum);
    }

    public String getKey()
    {
        return key;
    }
}
