package com.evbevex.fisheye.web.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class InetAddrPortTest {

    @Test
    public void hostAndPort() throws Exception {
        InetAddrPort p = new InetAddrPort("127.0.0.1:8078");
        assertEquals("127.0.0.1", p.getHost());
        assertEquals("127.0.0.1", p.getInetAddress().getHostAddress());
        assertEquals(8078, p.getPort());
    }

    @Test
    public void missingOrWildcardHostMeansAnyAddress() throws Exception {
        for (String spec : new String[] {"8060", ":8060", "0.0.0.0:8060"}) {
            InetAddrPort p = new InetAddrPort(spec);
            assertEquals("0.0.0.0", p.getHost());
            assertNull(p.getInetAddress());
            assertEquals(8060, p.getPort());
        }
    }

    @Test(expected = NumberFormatException.class)
    public void portMustBeANumber() throws Exception {
        // The port must be numeric, so a service name such as "http" throws.
        new InetAddrPort("localhost:http");
    }
}
