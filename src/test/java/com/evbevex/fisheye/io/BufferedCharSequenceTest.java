/*
 * Checks that BufferedCharSequence, wrapped around a BufferedRandomAccessInputStream on a
 * temporary file, gives one char per file byte, with correct length, charAt, subSequence and
 * toString results. It also checks that out-of-range indexes raise IndexOutOfBoundsException.
 * setUp creates a fresh temp file and tearDown deletes it. Each test first fills that file with
 * fillFile and only then opens the stream, so the sequence sees the new contents.
 */
package com.evbevex.fisheye.io;

import com.evbevex.fisheye.FisheyeTestUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Exercise the BufferedCharSequence
 */
public final class BufferedCharSequenceTest
{
    private File file;

    @Before
    public void setUp()  throws Exception
    {
        file = FisheyeTestUtil.createTempFile("testfile");
    }

    @After
    public void tearDown()  throws Exception
    {
        file.delete();
    }

    /**
     * Just some checks for normal cases
     */
    @Test
    public void testNormal() throws Exception
    {
        fillFile(100);
        CharSequence mcs = new BufferedCharSequence(new BufferedRandomAccessInputStream(file));
        // Length is compared with the file's byte count, so each byte must map to exactly one
        // char.
        assertTrue (mcs.length() == file.length());

        // j runs up to 50 inclusive, so the last pass asks for subSequence(50, 50), an empty
        // sequence of length 0 for which the inner loop does nothing.
        for (int j = 0; j <= 50; ++j)
        {
            CharSequence cs = mcs.subSequence(j, 100 - j);
            assertEquals(cs.length(), 100 - 2*j);
            for (int i = j; i < 100 - j; ++i)
            {
                // Byte i was written as i & 0xff, so a subsequence starting at j must hold value i
                // at position i - j; for example j = 3 and i = 10 expects cs.charAt(7) == 10.
                assertEquals("i=" + i + ",j=" + j, i & 0xff, cs.charAt(i - j));
            }
        }

        String s = "I wish I fisheye was more dish I";
        fillFile(s);
        // A new stream and sequence are built because the file was just rewritten with the text.
        mcs = new BufferedCharSequence(new BufferedRandomAccessInputStream(file));
        assertEquals(s, mcs.toString());
    }

    /**
     * Check error cases
     */
    @Test
    public void testExceptional() throws Exception
    {
        fillFile(100);
        CharSequence mcs = new BufferedCharSequence(new BufferedRandomAccessInputStream(file));

        try
        {
            // -1 and length() are the first indexes outside the valid range 0..length()-1.
            mcs.charAt(-1);
            fail("IOOE expected");
        }
        catch(IndexOutOfBoundsException e)
        {
        }

        try
        {
            mcs.charAt(mcs.length());
            fail("IOOE expected");
        }
        catch(IndexOutOfBoundsException e)
        {
        }

        try
        {
            mcs.subSequence(0, mcs.length() + 1);
            fail("IOOE expected");
        }
        catch(IndexOutOfBoundsException e)
        {
        }

        try
        {
            // A start greater than the end must be rejected even though both indexes are inside
            // the file.
            mcs.subSequence(1, 0);
            fail("IOOE expected");
        }
        catch(IndexOutOfBoundsException e)
        {
        }
    }


    private void fillFile(int nbytes) throws IOException
    {
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        // Every byte equals its own offset modulo 256, so any position can be checked without
        // storing the expected data.
        for (int i = 0; i < nbytes; ++i) out.write(i & 0xff);
        out.close();
    }

    private void fillFile(String string) throws IOException
    {
        PrintWriter out = new PrintWriter(new FileWriter(file));
        // print adds no line separator, so the file holds exactly the string and toString can be
        // compared with it directly.
        out.print(string);
        out.close();
    }

}
