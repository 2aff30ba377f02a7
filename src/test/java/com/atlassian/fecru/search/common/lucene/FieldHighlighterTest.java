/*
 * Writes one document whose field "fieldname" holds "abc def ijk" into a RAM index. It then checks
 * that FieldHighlighter, given that document's id and a term query for "abc", returns the field
 * text with only abc wrapped in a matched-text span.
 */
package com.atlassian.fecru.search.common.lucene;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FieldHighlighterTest
{
    private static final String[][] DOCS = {
            {
                    "fieldname", "abc def ijk",
            },
    };

    private final Directory indexDir = new RAMDirectory();
    private IndexSearcher multiSearcher;

    @Before
    public void setUp() throws Exception
    {
        com.atlassian.fecru.search.LuceneTestUtils.writeDocuments(indexDir, DOCS, true, true, true);
        // The searcher reads through a MultiReader wrapping the single index reader; tearDown
        // hands it and the directory to a shared helper.
        multiSearcher = new IndexSearcher(new MultiReader(new IndexReader[]{IndexReader.open(indexDir)}));
    }

    @After
    public void tearDown() throws Exception
    {
        com.atlassian.fecru.search.LuceneTestUtils.close(multiSearcher, indexDir);
    }

    @Test
    public void testHighlight() throws Exception
    {
        // Id 0 is the first and only document written in setUp.
        int docId = 0;
        String fieldname = "fieldname";
        Query query = new TermQuery(new Term("fieldname", "abc"));

        FieldHighlighter highlighter = new TestableFieldHighlighter(multiSearcher, docId, query);
        // Only the matching word gets the span; def and ijk come back unchanged, with their
        // spacing.
        assertEquals("<span class=\"matched-text\">abc</span> def ijk", highlighter.highlight(fieldname));
    }

    /**
     * To test protected constructor
     */
    private static class TestableFieldHighlighter extends FieldHighlighter
    {
        private TestableFieldHighlighter(IndexSearcher multiSearcher, int docId, Query query)
        {
            super(multiSearcher, docId, query);
        }
    }
}
