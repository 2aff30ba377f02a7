/*
 * Checks StreamIndexedLineReader's line count and the byte offset at which each line starts.
 * createFile writes the string, replaces lr with a reader on the rewritten file and runs
 * scanRestOfFile, and only then are the assertions made. The cases show that a trailing newline
 * does not start an extra line, that an empty file counts as one line, and that the offset for the
 * line index equal to the total is the file length.
 */
package com.evbevex.fisheye.io;

import com.evbevex.fisheye.FisheyeTestUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Checks for the random access offset functions of IndexedLineReader.
 */
public final  class IndexedLineReaderOffsetTest
{
    private File file;
    private StreamIndexedLineReader lr;

    @Before public void setUp()  throws Exception
    {
        file = FisheyeTestUtil.createTempFile("testfile");
    }

    @After public void tearDown()  throws Exception
    {
        file.delete();
    }

    @Test public void testMultiLine() throws Exception
    {
        createFile("foo\nbar\n");
        assertEquals(2 , lr.getTotalLines());
        assertEquals(0 , lr.getOffsetForLine(0));
        assertEquals(4 , lr.getOffsetForLine(1));
        assertEquals(8 , lr.getOffsetForLine(2));
    }

    @Test public void testFileEndings() throws Exception
    {
        createFile("");
        assertEquals(1, lr.getTotalLines());
        assertEquals(0, lr.getOffsetForLine(0));
        assertEquals(0, lr.getOffsetForLine(1));

        createFile("\n");
        assertEquals(1, lr.getTotalLines());
        assertEquals(0, lr.getOffsetForLine(0));

        // The first line is empty and "a" starts at 1, so the end offset is 2.
        createFile("\na");
        assertEquals(2, lr.getTotalLines());
        assertEquals(0, lr.getOffsetForLine(0));
        assertEquals(1, lr.getOffsetForLine(1));
        assertEquals(2, lr.getOffsetForLine(2));

        createFile("foo");
        assertEquals(1, lr.getTotalLines());
        assertEquals(0, lr.getOffsetForLine(0));
        assertEquals(3, lr.getOffsetForLine(1));
        
        // With the trailing newline there is still one line, but the end offset is 4, not the 3
        // seen for "foo".
        createFile("foo\n");
        assertEquals(1, lr.getTotalLines());
        assertEquals(0, lr.getOffsetForLine(0));
        assertEquals(4, lr.getOffsetForLine(1));
    }



    private void createFile(String s) throws IOException
    {
        FileWriter out= new FileWriter(file);
        out.write(s);
        out.close();
        lr = new StreamIndexedLineReader(file);
        // The file is fully scanned here, before any test queries line counts or offsets.
        lr.scanRestOfFile();
    }

}
