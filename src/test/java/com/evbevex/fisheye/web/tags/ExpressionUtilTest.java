/*
 * Pins several ExpressionUtil helpers. It covers collecting messages from an exception, its cause
 * chain and the SQLException next-exception chain, in order. It also covers rewriting strings into
 * HTML id or name tokens, null handling in jQuery escaping, and HTML entity escaping written to a
 * writer.
 */
package com.evbevex.fisheye.web.tags;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.List;

import org.hibernate.InstantiationException;
import org.junit.Assert;
import org.junit.Test;

public class ExpressionUtilTest
{

    @Test
    public void testExtractThrowableMessagesFromNestedException()
    {
        Class clazz = Object.class;
        final Exception e1 = null;
        // The expected strings show the class name appended to each message; e1 is null, so the
        // chain stops at two entries.
        final Exception e2 = new InstantiationException("this exception ", clazz, e1);
        final Exception e3 = new InstantiationException("foo ", clazz, e2);
        List<String> msgs = ExpressionUtil.extractThrowableMessages(e3);
        Assert.assertEquals(2, msgs.size());
        System.out.println(msgs);
        Assert.assertEquals("foo java.lang.Object", msgs.get(0));
        Assert.assertEquals("this exception java.lang.Object", msgs.get(1));
    }

    @Test
    public void testExtractThrowableMessagesFromException()
    {
        String expectedMessage = "this exception";
        final Exception e = new Exception(expectedMessage);
        List<String> msgs = ExpressionUtil.extractThrowableMessages(e);
        Assert.assertEquals(1, msgs.size());
        Assert.assertEquals(expectedMessage, msgs.get(0));
    }

    @Test
    public void testExtractThrowableMessagesromSQLException()
    {
        String reason = "SQL Exception";
        String reason1 = "SQL Exception2";
        // Expected order is the exception, its cause, then the next exception and that one's
        // cause: four messages from two chains.
        final SQLException e = new SQLException(reason, new SQLException(reason1));
        String reason2 = "SQL Exception 3";
        String reason3 = "Runtime Exception";
        e.setNextException(new SQLException(reason2, new RuntimeException(reason3)));
        List<String> msgs = ExpressionUtil.extractThrowableMessages(e);
        Assert.assertEquals(4, msgs.size());
        Assert.assertEquals(reason, msgs.get(0));
        Assert.assertEquals(reason1, msgs.get(1));
        Assert.assertEquals(reason2, msgs.get(2));
        Assert.assertEquals(reason3, msgs.get(3));
    }

    @Test
    public void testEscapeHtmlIdOrName()
    {
        // A literal Z is doubled and a leading digit gets a Z prefix; colon and backslash become Z
        // plus four hex digits, with colon giving Z003a.
        Assert.assertEquals("ZZ", ExpressionUtil.escapeHtmlIdOrName("Z"));
        Assert.assertEquals("Z1234", ExpressionUtil.escapeHtmlIdOrName("1234"));
        Assert.assertEquals("ZZ1234", ExpressionUtil.escapeHtmlIdOrName("Z1234"));
        Assert.assertEquals("MAINZ003aARZ005carexerZ003a20081107142904", ExpressionUtil.escapeHtmlIdOrName("MAIN:AR\\arexer:20081107142904"));
    }

    @Test
    public void testEscapeFromJavascript()
    {
        // A null input comes back as null rather than throwing.
        Assert.assertNull(ExpressionUtil.escapeForJquery(null));
    }

    @Test
    public void testEscapeString() throws IOException
    {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // try-with-resources flushes and closes the PrintWriter before the stream is read below.
        try (PrintWriter writer = new PrintWriter(outputStream))
        {
            // The last two chars form a surrogate pair; the expected text has one entity for the
            // whole code point, 128588, not one per half.
            final String testString = "a \t&<>\"'" + (char) 162 + (char) 8364 + (char) 0xD83D + (char) 0xDE4C;
            ExpressionUtil.escapeString(testString, writer);
        }

        final int lastCodePoint = 128588;
        // Space and tab pass through unchanged, while quotes and non-ASCII characters become
        // decimal numeric entities.
        final String expected = "a \t&amp;&lt;&gt;&#034;&#039;&#162;&#8364;&#" + lastCodePoint;
        Assert.assertEquals(expected, outputStream.toString(StandardCharsets.UTF_8.name()));
    }

}
