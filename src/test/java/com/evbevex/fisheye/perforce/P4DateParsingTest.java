/*
 * Checks P4CliUtils.parseP4DateString on three inputs: null and non-date text must return null,
 * and a string in the form yyyy/MM/dd HH:mm:ss must return a Date.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.perforce.client.P4CliUtils;

import java.util.Date;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests parsing of Perforce date strings.
 */
public class P4DateParsingTest {


    @Test
    public void testDateParsing() {
        Date date = P4CliUtils.parseP4DateString(null);
        Assert.assertNull(date);

        date = P4CliUtils.parseP4DateString("My brain is as big as a planet");
        Assert.assertNull(date);

        // Only non-null is checked; the parsed instant itself is not compared.
        date = P4CliUtils.parseP4DateString("2010/02/25 13:14:15");
        Assert.assertNotNull(date);
    }

}
