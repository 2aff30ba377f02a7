package com.evbevex.fisheye.bucket;

/**
 * A deferred step of a walk over the bucket directory tree: the node, the parameters and the depth.
 */
abstract class Recursion {
    final Dir node;
    final ParameterSet parameters;
    final int depth;

    /**
     * The root is queued at depth -1, and each step down adds one.
     */
    Recursion(Dir node, ParameterSet parameters, int depth) {
        this.node = node;
        this.parameters = parameters;
        this.depth = depth;
    }
}
