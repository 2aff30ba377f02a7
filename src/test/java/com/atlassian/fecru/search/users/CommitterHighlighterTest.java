/*
 * Checks that CommitterHighlighter wraps each character matched by a two-term phrase query in its
 * own matched-text span, across both the name and the email address.
 */
package com.atlassian.fecru.search.users;

import java.io.IOException;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.junit.Assert;
import org.junit.Test;

public class CommitterHighlighterTest
{
    private final static String FIELD = "author";

    @Test
    public void testHighlighting() throws Exception
    {
        CommitterHighlighter highligter = new CommitterHighlighter("author name author@email.com",
                generateQuery());

        // Only the adjacent pair "au" is marked, twice, with each letter wrapped separately; the
        // lone "a" in "name" and "email" stays plain.
        Assert.assertEquals("<span class=\"matched-text\">a</span><span class=\"matched-text\">u</span>thor name <span class=\"matched-text\">a</span><span class=\"matched-text\">u</span>thor@email.com",
                highligter.highlight());

    }

    private Query generateQuery() throws IOException
    {
        final PhraseQuery query = new PhraseQuery();
        query.add(new Term(FIELD, "a"));
        query.add(new Term(FIELD, "u"));

        return query;
    }
}
