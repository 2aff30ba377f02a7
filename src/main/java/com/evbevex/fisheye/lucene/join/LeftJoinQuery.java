package com.evbevex.fisheye.lucene.join;

import java.util.BitSet;

import org.apache.lucene.index.IndexReader;

/**
 * Joins between indexes on a shared key field.
 */
public class LeftJoinQuery {

    /**
     * The values of the key field in the given documents of the reader.
     */
    public static RightJoinEnum makeRightEnum(BitSet docs, IndexReader reader, String field) {
        // No reset needed: the enum starts itself at the first hasNext().
        return new RightJoinEnum(reader, field, docs);
    }
}
