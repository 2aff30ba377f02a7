/*
 * Checks the contents of one list through chained assertions, each of which fails the test through
 * JUnit on a mismatch. Every check adds the number of elements it matched to a running count.
 * andNothingElse, called last, compares that count with the list size.
 */
package com.atlassian.fisheye.util;

import com.evbevex.fisheye.util.CollectionsUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Assert;

/**
 * Test assertions for simplifying tests of list contents.
 */
public class ListAssert<T>
{
    private List<T> values;
    /**
     * Sum of the expected lengths from earlier checks. Overlapping checks each count, so for [a,
     * b] the chain startsWith(a, b).endsWith(b) reaches 3 and andNothingElse fails.
     */
    private int elementsVerified = 0;

    public ListAssert(List<T> values)
    {
        this.values = values;
    }

    public ListAssert<T> equals(T... expected)
    {
        List<T> expectedArr = Arrays.asList(expected);
        Assert.assertEquals("values was not equal", expectedArr, values);
        // Replaces the count rather than adding to it, since a full match has covered every
        // element.
        elementsVerified = values.size();
        return this;
    }

    public ListAssert<T> startsWith(T... expected)
    {
        Assert.assertTrue("values does not contain all expected parts. It is too short", values != null && values.size() >= expected.length);
        Assert.assertEquals(Arrays.asList(expected), values.subList(0, expected.length));
        elementsVerified += expected.length;
        return this;
    }

    public ListAssert<T> endsWith(T... expected)
    {
        Assert.assertTrue("values does not contain all expected parts. It is too short", values != null && values.size() >= expected.length);
        Assert.assertEquals(Arrays.asList(expected), values.subList(values.size() - expected.length, values.size()));
        elementsVerified += expected.length;
        return this;
    }

    public ListAssert<T> contains(T... expected)
    {
        Assert.assertTrue("subsequence (" + Arrays.toString(expected) + ") not found in values (" + values + ")", CollectionsUtil.findSublist(values, Arrays.asList(expected)) != -1);
        elementsVerified += expected.length;
        return this;
    }

    public ListAssert<T> andNothingElse()
    {
        Assert.assertEquals("There are more elements on the values than expected", values.size(), elementsVerified);
        return this;
    }
}
