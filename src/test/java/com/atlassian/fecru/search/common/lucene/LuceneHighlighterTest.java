/*
 * Exercises LuceneHighlighter through a subclass that opens its constructor, feeding it a text
 * plus a whitespace token stream over the same text. It checks that the underlying highlighter
 * escapes HTML and that every occurrence of the queried term is wrapped. It also checks that a
 * RecencyBoostingQuery wrapper does not stop highlighting, and that a token stream throwing
 * IOException yields an empty string instead of an exception.
 */
package com.atlassian.fecru.search.common.lucene;

import java.io.IOException;
import java.io.StringReader;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.WhitespaceAnalyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.highlight.SimpleHTMLEncoder;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public final class LuceneHighlighterTest
{
    private static final String TEXT = "sample text with the word text repeated";
    /**
     * Expected output: both occurrences of "text" are wrapped and every other word is untouched.
     */
    private static final String HIGHLIGHTED_TEXT = "sample <span class=\"matched-text\">text</span> with the word <span class=\"matched-text\">text</span> repeated";
    private static final String TERM_TO_HIGHLIGHT = "text";

    @Test
    public void testHTMLEncoding() throws Exception
    {
        // A null query is enough here because only the configured encoder is inspected.
        final LuceneHighlighter highlighter = new TestableLuceneHighlighter(null);
        assertTrue("HTML encoding was disabled", highlighter.getHighlighter().getEncoder() instanceof SimpleHTMLEncoder);
    }

    @Test
    public void testHighlighting() throws Exception
    {
        final Query query = new TermQuery(new Term("", TERM_TO_HIGHLIGHT));
        final LuceneHighlighter highlighter = new TestableLuceneHighlighter(query);
        final String highlightedText = highlighter.highlight(TEXT, new WhitespaceAnalyzer().tokenStream("", new StringReader(TEXT)), "...");
        assertEquals(HIGHLIGHTED_TEXT, highlightedText);
    }

    @Test
    public void testHighlightingWithScoringQuery() throws Exception
    {
        // The term query is wrapped in RecencyBoostingQuery; the expected output is identical to
        // the plain term query case.
        final Query query = new RecencyBoostingQuery(new TermQuery(new Term("", TERM_TO_HIGHLIGHT)), 1, "");
        final LuceneHighlighter highlighter = new TestableLuceneHighlighter(query);
        final String highlightedText = highlighter.highlight(TEXT, new WhitespaceAnalyzer().tokenStream("", new StringReader(TEXT)), "...");
        assertEquals(HIGHLIGHTED_TEXT, highlightedText);
    }

    @Test
    public void testExceptionInHighlighter() throws Exception
    {
        final Query query = new RecencyBoostingQuery(new TermQuery(new Term("", TERM_TO_HIGHLIGHT)), 1, "");
        final LuceneHighlighter highlighter = new TestableLuceneHighlighter(query);
        // A tokenizer that fails on its first token, which sends the highlighter down its error
        // path.
        final TokenStream stream = new Tokenizer(new StringReader(TEXT))
        {
            @Override
            public boolean incrementToken() throws IOException
            {
                throw new IOException();
            }
        };
        final String highlightedText = highlighter.highlight(TEXT, stream, "...");
        // The IOException is absorbed and an empty string comes back.
        assertEquals("", highlightedText);
    }

    /**
     * To test protected constructor
     */
    private static class TestableLuceneHighlighter extends LuceneHighlighter
    {
        private TestableLuceneHighlighter(Query query)
        {
            super(query);
        }
    }
}
