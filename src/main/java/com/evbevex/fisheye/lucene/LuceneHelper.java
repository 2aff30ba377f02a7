package com.evbevex.fisheye.lucene;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.document.Field;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.HitCollector;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;

/**
 * Field kinds the indexers use, and counting of matches without collecting them.
 */
public class LuceneHelper {

    /** stored and indexed as one term */
    public static Field Keyword(String name, String value) {
        // The whole value is one term, so only an exact match finds it.
        return new Field(name, value, Field.Store.YES, Field.Index.NOT_ANALYZED);
    }

    /** indexed as one term, not stored */
    public static Field Indexed(String name, String value) {
        return new Field(name, value, Field.Store.NO, Field.Index.NOT_ANALYZED);
    }

    /** analyzed, not stored */
    public static Field UnStored(String name, String value) {
        return new Field(name, value, Field.Store.NO, Field.Index.ANALYZED);
    }

    /** analyzed from the reader, not stored */
    public static Field Text(String name, Reader value) {
        // A field built from a Reader is analyzed and not stored.
        return new Field(name, value);
    }

    public static int countMatchingDocuments(Searcher searcher, Query query, Filter filter) throws IOException {
        // An array, so the anonymous collector can change the count.
        final int[] count = {0};
        searcher.search(query, filter, new HitCollector() {
            // Counts every document passing query and filter; scores are ignored and no hit list
            // is kept.
            public void collect(int doc, float score) {
                count[0]++;
            }
        });
        return count[0];
    }
}
