package com.atlassian.fisheye.web;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NetworkLocationTest {
    /**
     * Must be public for JUnit to apply it; each test that expects a failure arms it before
     * calling the constructor.
     */
    @Rule
    public ExpectedException exception = ExpectedException.none();

    @Test
    public void testStringContainingOnlyNumber() throws Exception {
        NetworkLocation location = new NetworkLocation("8000");

        assertEquals("0.0.0.0", location.getHost());
        // When the host is only the default, no address is resolved, so this is null; an explicit
        // host below gives a non-null address.
        assertNull(location.getInetAddress());
        assertEquals(8000l, location.getPort());
        assertEquals("0.0.0.0:8000", location.toString());
    }

    @Test
    public void testStringContainingColonAndNumber() throws Exception {
        NetworkLocation location = new NetworkLocation(":8000");

        assertEquals("0.0.0.0", location.getHost());
        assertNull(location.getInetAddress());
        assertEquals(8000l, location.getPort());
        assertEquals("0.0.0.0:8000", location.toString());
    }

    @Test
    public void testStringContainingExampleDotCom() throws Exception {
        NetworkLocation location = new NetworkLocation("example.com:8000");

        assertEquals("example.com", location.getHost());
        // A hostname is expected to resolve here, so this needs name lookup to succeed for
        // example.com.
        assertNotNull(location.getInetAddress());
        assertEquals(8000l, location.getPort());
        assertEquals("example.com:8000", location.toString());
    }

    @Test
    public void testStringContainingIpAndPort() throws Exception {
        NetworkLocation location = new NetworkLocation("1.2.3.4:12000");

        assertEquals("1.2.3.4", location.getHost());
        assertNotNull(location.getInetAddress());
        assertEquals(12000l, location.getPort());
        assertEquals("1.2.3.4:12000", location.toString());
    }

    @Test
    public void testZeroAddressAndPort() throws Exception {
        NetworkLocation location = new NetworkLocation("0.0.0.0:0");

        assertEquals("0.0.0.0", location.getHost());
        assertEquals(0l, location.getPort());
        assertEquals("0.0.0.0:0", location.toString());
        // Both the zero address and port zero are required for this case to count as a wildcard.
        assertTrue(location.isWildcard());
    }

    @Test
    public void testZeroAddress() throws Exception {
        exception.expect(NumberFormatException.class);
        new NetworkLocation("0.0.0.0");
    }
    
    @Test
    public void testZeroAddressWithColon() throws Exception {
        exception.expect(NumberFormatException.class);
        // An empty port after the colon is not a number either.
        new NetworkLocation("0.0.0.0:");
    }
    
    @Test
    public void testStringContainingNonNumericPort() throws Exception {
        exception.expect(NumberFormatException.class);
        new NetworkLocation("abcdef");
    }

    @Test
    public void testStringContainingNegativePort() throws Exception {
        // NumberFormatException extends IllegalArgumentException, so these two tests accept either
        // one; -1 is numeric but below the range.
        exception.expect(IllegalArgumentException.class);
        new NetworkLocation("-1");
    }

    @Test
    public void testStringContainingZeroPort() throws Exception {
        // Zero and 65535 are the inclusive ends of the accepted port range; these pass by not
        // throwing.
        new NetworkLocation("0");
    }

    @Test
    public void testStringContainingMaxPort() throws Exception {
        new NetworkLocation("65535");
    }

    @Test
    public void testStringContainingTooBigPort() throws Exception {
        exception.expect(IllegalArgumentException.class);
        new NetworkLocation("65536");
    }
}
