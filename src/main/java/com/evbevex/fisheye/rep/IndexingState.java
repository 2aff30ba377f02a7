/*
 * Numeric codes naming the indexing phase: revisions, metadata or content.
 */
package com.evbevex.fisheye.rep;

public class IndexingState {
    public static final long PROCESSING_REVISIONS = 0;
    public static final long INDEXING_METADATA = 1L;
    public static final long INDEXING_CONTENT = 2L;
}
