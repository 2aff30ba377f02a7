/*
 * Checks that a SearchResults with a total of 0 reports that count and that both iterator() and
 * getIterator() are empty.
 */
package com.atlassian.fecru.search.common.api;

import java.util.Collections;

import org.junit.Assert;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SearchResultsTest
{
    @Test
    public void testEmptyResults() throws Exception
    {
        SearchResults empty = new SearchResults(0, SearchType.CHANGESET_COMMENTS);
        assertEquals(0, empty.getTotalCount());
        Assert.assertFalse(empty.iterator().hasNext());
        assertFalse(empty.getIterator().hasNext());
        // The constructor that takes an explicit list must behave the same way when that list is
        // empty.
        empty = new SearchResults(0, Collections.emptyList(), SearchType.CHANGESET_COMMENTS);
        assertEquals(0, empty.getTotalCount());
        assertFalse(empty.iterator().hasNext());
        assertFalse(empty.getIterator().hasNext());
    }
}
