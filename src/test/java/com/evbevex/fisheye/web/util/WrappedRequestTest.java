/*
 * Checks how WrappedRequest layers parameters set on the wrapper over those of an underlying
 * request. The underlying request is an EasyMock mock whose parameter methods are stubbed to read
 * a live HashMap, so tests can change the original parameters after wrapping. Each test fills the
 * map, calls replay, then exercises the wrapper. Wrapper values mask originals of the same name,
 * and originals added after wrapping still show through getParameter, getParameterMap,
 * getParameterNames and getParameterValues. Null or empty names and null values are rejected.
 */
package com.evbevex.fisheye.web.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ArrayUtils;
import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class WrappedRequestTest
{
    /**
     * Backing store for the mock; every stubbed answer reads it at call time, so puts made after
     * replay are seen through the mock.
     */
    private final Map<String, String[]> params = new HashMap<String, String[]>();

    private HttpServletRequest request;

    private WrappedRequest wrappedRequest;

    @SuppressWarnings({"unchecked"})
    @Before
    public void setUp() throws Exception
    {
        request = EasyMock.createMock(HttpServletRequest.class);
        // Gives the first value, or null when the name is absent or its array is empty.
        EasyMock.expect(request.getParameter(EasyMock.isA(String.class))).andStubAnswer(() -> {
            String[] v = params.get(EasyMock.getCurrentArguments()[0]);
            return v != null && v.length >= 1 ? v[0] : null;
        });
        // unmodifiableMap is a view, not a copy, so later puts to params still show through it.
        EasyMock.expect(request.getParameterMap()).andStubReturn(Collections.unmodifiableMap(params));
        // A fresh enumeration is built on each call because an Enumeration can be walked only
        // once.
        EasyMock.expect(request.getParameterNames()).andStubAnswer(() -> Collections.enumeration(params.keySet()));
        EasyMock.expect(request.getParameterValues(EasyMock.isA(String.class))).andStubAnswer(() -> params.get(EasyMock.getCurrentArguments()[0]));

        // Built while the mock is still recording; each test calls replay before using the
        // wrapper.
        wrappedRequest = new WrappedRequest(request);
    }

    // Constructor

    @Test
    public void testConstructorWhenRequestIsNull()
    {
        try
        {
            // Either exception type passes, so the null check may be explicit or come from
            // dereferencing.
            new WrappedRequest(null);
            Assert.fail("Should have thrown IllegalArgumentException or NullPointerException.");
        }
        catch (NullPointerException | IllegalArgumentException e)
        {
            // pass
        }
    }

    // getParameter, setParameter

    @Test
    public void testGetSetParameter()
    {
        // replay switches the mock from recording to answering with the stubs set up above.
        EasyMock.replay(request);
        wrappedRequest.setParameter("foo", "bar");
        Assert.assertEquals("bar", wrappedRequest.getParameter("foo"));
    }

    @Test
    public void testSetParameterNameToNull()
    {
        EasyMock.replay(request);

        try
        {
            wrappedRequest.setParameter(null, "bar");
            Assert.fail("Should have thrown IllegalArgumentException when name is null.");
        }
        catch (IllegalArgumentException e)
        {
            // pass
        }
    }

    @Test
    public void testSetParameterNameToEmpty()
    {
        EasyMock.replay(request);

        try
        {
            // An empty name is rejected just like a null one.
            wrappedRequest.setParameter("", "bar");
            Assert.fail("Should have thrown IllegalArgumentException when name is empty.");
        }
        catch (IllegalArgumentException e)
        {
            // pass
        }
    }

    @Test
    public void testSetParameterValueToNull()
    {
        EasyMock.replay(request);

        try
        {
            // Null values are rejected as well as bad names.
            wrappedRequest.setParameter("foo", null);
            Assert.fail("Should have thrown IllegalArgumentException when value is null.");
        }
        catch (IllegalArgumentException e)
        {
            // pass
        }
    }

    @Test
    public void testGetParameterOriginal()
    {
        params.put("foo", new String[]{"bar"});
        EasyMock.replay(request);
        Assert.assertEquals("bar", wrappedRequest.getParameter("foo"));
    }

    @Test
    public void testGetParameterOriginalMasked()
    {
        params.put("foo", new String[]{"foo0"});
        EasyMock.replay(request);

        // The wrapper's value takes precedence over the original foo0.
        wrappedRequest.setParameter("foo", "foo1");

        Assert.assertEquals("foo1", wrappedRequest.getParameter("foo"));

        // verify fails only on unexpected calls; stubbed expectations have no call count, so using
        // them or not is fine.
        EasyMock.verify(request);
    }

    @Test
    public void testGetParameterWithNewParamAddedToOriginalAfterWrapping()
    {
        params.put("foo", new String[]{"foo0"});
        EasyMock.replay(request);

        wrappedRequest.setParameter("bar", "bar0");

        // Added after wrapping; getting baz1 below shows the wrapper consults the original on each
        // lookup, not a snapshot taken at construction.
        params.put("baz", new String[]{"baz1"});

        Assert.assertEquals("foo0", wrappedRequest.getParameter("foo"));
        Assert.assertEquals("bar0", wrappedRequest.getParameter("bar"));

        Assert.assertEquals("baz1", wrappedRequest.getParameter("baz"));

        EasyMock.verify(request);
    }

    // getParameterMap

    @SuppressWarnings({"unchecked"})
    @Test
    public void testGetParameterMapOriginal()
    {
        params.put("foo", new String[]{"bar"});

        EasyMock.replay(request);

        // Plain assertEquals works here only because the map holds the same array instances, and
        // Map.equals compares arrays by identity.
        Assert.assertEquals(params, wrappedRequest.getParameterMap());
    }

    @Test
    public void testGetParameterMapOriginalMasked()
    {
        params.put("foo", new String[]{"foo0"});

        EasyMock.replay(request);

        wrappedRequest.setParameter("foo", "foo1");

        // This copies the originals with foo's array replaced, so it needs the content-based
        // comparison in assertParameterMapEquals.
        final Map<String, String[]> expected = new HashMap<String, String[]>(params);
        expected.put("foo", new String[]{"foo1"});
        assertParameterMapEquals(expected, wrappedRequest.getParameterMap());

        EasyMock.verify(request);
    }

    @Test
    public void testGetParameterMapWithNewParamAddedToOriginalAfterWrapping()
    {
        params.put("foo", new String[]{"foo0"});
        EasyMock.replay(request);

        wrappedRequest.setParameter("bar", "bar0");

        params.put("baz", new String[]{"baz1"});

        // Starts from the originals, which already include baz, then adds the wrapper-only bar.
        final Map<String, String[]> expected = new HashMap<String, String[]>(params);
        expected.put("bar", new String[]{"bar0"});
        expected.put("baz", new String[]{"baz1"});

        assertParameterMapEquals(expected, wrappedRequest.getParameterMap());

        EasyMock.verify(request);
    }

    // getParameterNames

    @Test
    public void testGetParameterNamesOriginal()
    {
        params.put("foo", new String[]{"bar"});

        EasyMock.replay(request);

        Assert.assertEquals(toSet("foo"), toSet(wrappedRequest.getParameterNames()));

        EasyMock.verify(request);
    }

    @Test
    public void testGetParameterNamesOriginalMasked()
    {
        params.put("foo", new String[]{"foo0"});

        EasyMock.replay(request);

        wrappedRequest.setParameter("foo", "foo1");

        // foo exists in both layers yet must appear only once in the merged names.
        Assert.assertEquals(toSet("foo"), toSet(wrappedRequest.getParameterNames()));

        EasyMock.verify(request);
    }

    @Test
    public void testGetParameterNamesWithNewParamAddedToOriginalAfterWrapping()
    {
        params.put("foo", new String[]{"foo0"});
        EasyMock.replay(request);

        wrappedRequest.setParameter("bar", "bar0");

        params.put("baz", new String[]{"baz1"});

        // Names from the original, from the wrapper and added after wrapping are all expected,
        // merged into one set.
        Assert.assertEquals(toSet("foo", "bar", "baz"), toSet(wrappedRequest.getParameterNames()));

        EasyMock.verify(request);
    }

    // getParameterValues

    @Test
    public void testGetParameterValuesOriginal()
    {
        params.put("foo", new String[]{"bar"});
        EasyMock.replay(request);
        assertArrayEquals(new String[]{"bar"}, wrappedRequest.getParameterValues("foo"));
    }

    @Test
    public void testGetParameterValuesOriginalMasked()
    {
        params.put("foo", new String[]{"foo0"});
        EasyMock.replay(request);

        wrappedRequest.setParameter("foo", "foo1");

        assertArrayEquals(new String[]{"foo1"}, wrappedRequest.getParameterValues("foo"));

        EasyMock.verify(request);
    }

    @Test
    public void testGetParameterValuesWithNewParamAddedToOriginalAfterWrapping()
    {
        params.put("foo", new String[]{"foo0"});
        EasyMock.replay(request);

        wrappedRequest.setParameter("bar", "bar0");

        params.put("baz", new String[]{"baz1"});

        assertArrayEquals(new String[]{"foo0"}, wrappedRequest.getParameterValues("foo"));
        assertArrayEquals(new String[]{"bar0"}, wrappedRequest.getParameterValues("bar"));

        assertArrayEquals(new String[]{"baz1"}, wrappedRequest.getParameterValues("baz"));

        EasyMock.verify(request);
    }

    // Util

    private void assertParameterMapEquals(Map<String, String[]> expected, Map<String, String[]> actual)
    {
        // A null expected map requires a null actual map.
        if (expected == null)
        {
            Assert.assertNull(actual);
            return;
        }

        Assert.assertNotNull(actual);

        // Equal sizes plus every expected key present with content-equal arrays means no extra
        // keys can exist in actual.
        Assert.assertEquals(expected.size(), actual.size());

        for (String key : expected.keySet())
        {
            Assert.assertTrue("Should contain key [" + key + "].", actual.containsKey(key));
            // ArrayUtils.isEquals compares arrays element by element, unlike the identity check
            // Map.equals would use.
            Assert.assertTrue("Value should equal for key [" + key + "]. Expected: [" + ArrayUtils.toString(expected.get(key)) +
                    "]. Actual: [" + ArrayUtils.toString(actual.get(key)) + "].", ArrayUtils.isEquals(expected.get(key), actual.get(key)));
        }
    }

    private Set<String> toSet(String... values)
    {
        return new HashSet<String>(Arrays.asList(values));
    }

    /**
     * Drains the enumeration into a set so order and repeats do not affect the comparison.
     */
    private Set<String> toSet(Enumeration<String> enumeration)
    {
        Set<String> result = new HashSet<String>();

        while (enumeration.hasMoreElements())
        {
            result.add(enumeration.nextElement());
        }

        return result;
    }

    private void assertArrayEquals(Object[] expected, Object[] actual)
    {
        // Compares by content and prints both arrays in the failure message.
        Assert.assertTrue("Expected: [" + ArrayUtils.toString(expected) + "]. Actual: [" + ArrayUtils.toString(actual) + "].", ArrayUtils.isEquals(expected, actual));
    }
}
