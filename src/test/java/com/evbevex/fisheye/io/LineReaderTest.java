package com.evbevex.fisheye.io;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import org.junit.Assert;
import org.junit.Test;

public class LineReaderTest {

    @Test
    public void testMixedKeepsEachTerminator() throws Exception {
        // By default, lines end at "\n", "\r\n" or a lone "\r", and each line keeps its own
        // terminator.
        LineReader r = new ReaderLineReader(new StringReader("a\nb\r\nc\rd"));
        Assert.assertEquals("a\n", r.readLine());
        Assert.assertEquals("b\r\n", r.readLine());
        Assert.assertEquals("c\r", r.readLine());
        Assert.assertEquals("d", r.readLine());
        Assert.assertNull(r.readLine());
    }

    @Test
    public void testTrailingTerminatorAddsNoEmptyLine() throws Exception {
        // The final "\r" ends "x" and adds no empty line after it.
        LineReader r = new ReaderLineReader(LineReader.Mode.MODE_MIXED, new StringReader("\r\rx\r"));
        Assert.assertEquals("\r", r.readLine());
        Assert.assertEquals("\r", r.readLine());
        Assert.assertEquals("x\r", r.readLine());
        Assert.assertNull(r.readLine());
    }

    @Test
    public void testUnixModeEndsOnlyAtNewline() throws Exception {
        // In Unix mode, a "\r" is ordinary text and only "\n" ends a line.
        LineReader r = new StreamLineReader(LineReader.Mode.MODE_UNIX,
                new ByteArrayInputStream("a\rb\r\nc".getBytes("ISO-8859-1")));
        Assert.assertEquals("a\rb\r\n", r.readLine());
        Assert.assertEquals("c", r.readLine());
        Assert.assertNull(r.readLine());
    }

    @Test
    public void testMaxLengthCutsLineButKeepsCount() throws Exception {
        LineReader r = new ReaderLineReader(new StringReader("abcdef\ngh\n"));
        // The line is cut to 3 characters but keeps its terminator. "def" is dropped, and the next
        // read starts at "gh".
        Assert.assertEquals("abc\n", r.readLine(3));
        Assert.assertEquals("gh\n", r.readLine(3));
        Assert.assertNull(r.readLine(3));
    }
}
