/*
 * Checks the plain-text output of a region list tag through a minimal subclass. Each case resets
 * the line, formats one input into a string buffer and compares the result. The cases show CR, LF
 * and CRLF all becoming the configured end-of-line, and tabs padding with spaces to the next
 * multiple of eight columns.
 */
package com.evbevex.fisheye.web.tags;

import com.evbevex.fisheye.syntax.Region;

import java.io.StringWriter;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class AbstractRegionListTagTest
{
    /**
     * Stubs getSpanClass with null so the abstract tag can be instantiated for these tests.
     */
    private static class MyAbstractRegionListTag extends AbstractRegionListTag
    {
        protected String getSpanClass(Region region)
        {
            return null;
        }
    }

    private AbstractRegionListTag mFormatter = new MyAbstractRegionListTag();

    @Before
    public void setUp() throws Exception
    {
        // With escaping off and a one-space space string, the expected output is the plain text
        // itself.
        mFormatter.setEol("\n");
        mFormatter.setEscapeHTML(false);
        mFormatter.setSpace(" ");
    }

    @Test
    public void testNewlines() throws Exception
    {
        assertPreformat("abc\ndef", "abc\ndef");
        assertPreformat("abc\ndef", "abc\rdef");
        assertPreformat("abc\ndef", "abc\r\ndef");
    }

    @Test
    public void testTabStops() throws Exception
    {
        assertPreformat("        ", "\t");
        assertPreformat("        abc", "\tabc");
        // A tab at column 7 pads one space to reach column 8; at column 6 it pads two.
        assertPreformat("0123456 asd", "0123456\tasd");
        assertPreformat("012345  asd", "012345\tasd");
    }

    private void assertPreformat(String expected, String input) throws Exception
    {
        StringWriter buf = new StringWriter();
        // Called first in each case so tab columns are counted from the start of this input.
        mFormatter.resetLine();
        mFormatter.format(buf, input);

        final String actual = buf.toString();
        Assert.assertEquals(expected, actual);
    }


}
