package com.evbevex.fisheye.io;

import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class StreamIndexedLineReaderTest {

    private File file;

    @Before
    public void setUp() throws Exception {
        file = FisheyeTestUtil.createTempFile("testfile");

    }

    @After
    public void tearDown() throws Exception {
        file.delete();
    }

    @Test
    public void testSimple() throws Exception {
        createNumberedFile(10);
        subtestNumberedFile(10);
    }

    @Test
    public void testNoTrailingEOL() throws Exception {
        createNumberedFile(10, false);
        subtestNumberedFile(10);
    }

    /**
     * The file holds one number per line, so each line stripped of its end-of-line must equal its
     * own index.
     */
    private void subtestNumberedFile(int nlines) throws IOException {
        StreamIndexedLineReader reader = new StreamIndexedLineReader(file);
        for (int i = 0; i < nlines; i++) {
            org.junit.Assert.assertEquals(i, reader.getLineNumber());
            org.junit.Assert.assertEquals(i + 1, reader.getTotalLines());
            String line = StringUtil.stripEOL(reader.readline());
            org.junit.Assert.assertEquals("" + i, line);
        }
        // Past the last line readline returns null, and from then on the total must be exactly
        // nlines, whether or not the last line ended with a newline.
        String eof = reader.readline(); // go off the end.
        org.junit.Assert.assertNull(eof);
        org.junit.Assert.assertEquals(nlines, reader.getTotalLines());

        // After the first pass has counted every line, both later passes expect the full total
        // from the start.
        reader.seekLine(0);
        for (int i = 0; i < nlines; i++) {
            org.junit.Assert.assertEquals(i, reader.getLineNumber());
            org.junit.Assert.assertEquals(nlines, reader.getTotalLines());
            String line = StringUtil.stripEOL(reader.readline());
            org.junit.Assert.assertEquals("" + i, line);
        }
        eof = reader.readline(); // go off the end.
        org.junit.Assert.assertNull(eof);

        // For 10 lines half is 5, so this pass must read "5" through "9" and then hit null.
        int half = nlines / 2;
        reader.seekLine(half);
        for (int i = half; i < nlines; i++) {
            org.junit.Assert.assertEquals(i, reader.getLineNumber());
            org.junit.Assert.assertEquals(nlines, reader.getTotalLines());
            String line = StringUtil.stripEOL(reader.readline());
            org.junit.Assert.assertEquals("" + i, line);
        }
        eof = reader.readline(); // go off the end.
        org.junit.Assert.assertNull(eof);

        reader.close();
    }


    private void createNumberedFile(int nlines) throws IOException {
        createNumberedFile(nlines, true);
    }

    /**
     * With eofOnLast false the last newline is left out; for nlines 3 the file is "0\n1\n2".
     */
    private void createNumberedFile(int nlines, boolean eofOnLast) throws IOException {
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        for (int i = 0; i < nlines; i++) {
            out.write((i + "").getBytes());
            if (i < nlines - 1 || eofOnLast) {
                out.write("\n".getBytes());
            }
        }
        out.close();
    }
}
