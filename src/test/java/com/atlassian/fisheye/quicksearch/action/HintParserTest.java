/*
 * Tests HintParser, which takes a quick-search string and separates a leading "hint:" prefix from
 * the query. After each parse, getQuery and getHintType report the result. A recognised hint
 * followed by non-blank text yields the stripped text and the matching SearchType. Anything else,
 * including a hint with nothing or only spaces after the colon, or a hint for a type the parser
 * was not built with, leaves the whole input as the query and the type null. An empty list of
 * types is rejected at construction.
 */
package com.atlassian.fisheye.quicksearch.action;

import com.atlassian.fecru.search.common.api.QuickSearcher;
import com.atlassian.fecru.search.common.api.SearchType;

import java.util.Collections;

import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;

public class HintParserTest
{
    /**
     * Parsers here are built from every search type unless a test narrows the list.
     */
    private final Iterable<SearchType> searchTypes = SearchType.ALL_SEARCH_TYPES;
    private final HintParser allParser = new HintParser(searchTypes);

    @Test
    public void testParseHint() throws Exception
    {
        HintParser hintParser = new HintParser(searchTypes);
        for (SearchType searchType : searchTypes)
        {
            final String hint = searchType.getHint();
            if (hint == null)
            {
                // search types without a hint are skipped
                continue;
            }
            // The text after "hint:" comes back without the leading space as the query, and the
            // type is the one owning the hint.
            hintParser.parse(hint + ": myquery");
            Assert.assertEquals("myquery", hintParser.getQuery());
            Assert.assertEquals(searchType, hintParser.getHintType());


            // A one-character query after the hint is still accepted.
            hintParser.parse(hint + ": m");
            Assert.assertEquals("m", hintParser.getQuery());
            Assert.assertEquals(searchType, hintParser.getHintType());
        }
    }

    @Test
    public void testParseNoHint() throws Exception
    {
        HintParser hintParser = new HintParser(searchTypes);
        String userQuery = "query with no hint";
        hintParser.parse(userQuery);
        Assert.assertEquals(userQuery, hintParser.getQuery());
        Assert.assertNull(hintParser.getHintType());

        // "query" is not a known hint, so the whole string stays the query and no type is set.
        userQuery = "query: with no hint";
        hintParser.parse(userQuery);
        Assert.assertEquals(userQuery, hintParser.getQuery());
        Assert.assertNull(hintParser.getHintType());
    }

    @Test
    public void testParseInvalidHint() throws Exception
    {
        HintParser hintParser = new HintParser(searchTypes);
        for (SearchType searchType : searchTypes)
        {
            // A hint with nothing after the colon is not treated as a hint, and the input is
            // returned unchanged.
            String userQuery = searchType.getHint() + ":";
            hintParser.parse(userQuery);
            Assert.assertEquals(userQuery, hintParser.getQuery());
            Assert.assertNull(hintParser.getHintType());
        }
        for (SearchType searchType : searchTypes)
        {
            // Only spaces after the colon count as empty too.
            String userQuery = searchType.getHint() + ":     ";
            hintParser.parse(userQuery);
            Assert.assertEquals(userQuery, hintParser.getQuery());
            Assert.assertNull(hintParser.getHintType());
        }
    }


    @Test(expected = IllegalArgumentException.class)
    public void testParseHintWithNoAvailableSearchers() throws Exception
    {
        // Assert.fail is reached only if the constructor accepts the empty list.
        new HintParser(Collections.<SearchType>emptyList());
        Assert.fail("should not accept no empty searchers");
    }

    @Test
    public void testParseHintWithSearchers() throws Exception
    {
        // create a dummy QuickSearcher
        SearchType type = SearchType.CHANGESET_COMMENTS;
        QuickSearcher<?> quickSearcher = Mockito.mock(QuickSearcher.class);
        Mockito.when(quickSearcher.getType()).thenReturn(type);

        // The parser knows only CHANGESET_COMMENTS, so other types' hints must be ignored.
        HintParser hintParser = new HintParser(Collections.singleton(type));

        String userQuery = "query with no hint";
        hintParser.parse(userQuery);
        Assert.assertEquals(userQuery, hintParser.getQuery());
        Assert.assertNull(hintParser.getHintType());


        userQuery = type.getHint() + ": with a hint";
        hintParser.parse(userQuery);
        Assert.assertEquals("with a hint", hintParser.getQuery());
        Assert.assertEquals(type, hintParser.getHintType());

        // CONTENT's hint is valid elsewhere but not for this parser, so the input is returned
        // whole with no type.
        String wrongTypeQuery = SearchType.CONTENT.getHint() + ": with wrong hint";
        hintParser.parse(wrongTypeQuery);
        Assert.assertEquals(wrongTypeQuery, hintParser.getQuery());
        Assert.assertNull(hintParser.getHintType());
    }

}
