/*
 * Exercises BufferedRandomAccessInputStream over a temp file whose byte at each offset equals that
 * offset & 0xff, checking single-byte reads, array reads, seek, skip, length and getFilePointer.
 * testFilePointer compares end-of-file behaviour with RandomAccessFile on empty and one-byte
 * files. testFoo runs assertContentsOkay for several internal buffer sizes against a 100-byte
 * file. That helper opens a new stream for each sub-check, so no position carries over between
 * them.
 */
package com.evbevex.fisheye.io;

import com.evbevex.fisheye.FisheyeTestUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Test BufferedRandomAccessInputStream
 */

public final class BufferedRandomAccessInputStreamTest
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

    @Test
    public void testFilePointer() throws Exception
    {
        // On an empty file a read returns -1 and must leave the pointer at 0, just as
        // RandomAccessFile does.
        fillFile(0);
        RandomAccessFile ra = new RandomAccessFile(file, "r");
        assertEquals(0, ra.getFilePointer());
        assertEquals(-1, ra.read());
        assertEquals(0, ra.getFilePointer());
        BufferedRandomAccessInputStream bstream = new BufferedRandomAccessInputStream(file, 10);
        assertEquals(0, bstream.getFilePointer());
        assertEquals(-1, bstream.read());
        assertEquals(0, bstream.getFilePointer());

        // The same file is rewritten with one byte, so new readers are opened to see it.
        fillFile(1);
        ra = new RandomAccessFile(file, "r");
        assertEquals(0, ra.getFilePointer());
        ra.read();
        assertEquals(1, ra.getFilePointer());
        assertEquals(-1, ra.read());
        assertEquals(1, ra.getFilePointer());
        bstream = new BufferedRandomAccessInputStream(file, 10);
        assertEquals(0, bstream.getFilePointer());
        bstream.read();
        assertEquals(1, bstream.getFilePointer());
        assertEquals(-1, bstream.read());
        assertEquals(1, bstream.getFilePointer());
    }

    @Test
    public void testFoo() throws Exception
    {
        // Buffer sizes sit around the 100-byte file size: far larger, one larger, equal, one
        // smaller and half. This makes refills happen at, before or never inside the file.
        int[] sizes = {1024, 101, 100, 99, 50};
        int fileSize = 100;

        fillFile(fileSize);

        for (final int size : sizes)
        {
            assertContentsOkay(size, fileSize);
        }
    }

    private void assertContentsOkay(int aBufferSize, int aFileSize) throws IOException
    {
        BufferedRandomAccessInputStream stream = new BufferedRandomAccessInputStream(file, aBufferSize);
        Assert.assertEquals(aFileSize, stream.length());
        stream.close();

        assertContentsByRead1(aBufferSize, aFileSize);
        // The caller's array size is varied around both the file size and the stream's buffer
        // size. For example, with buffer 50 the arrays are 25, 49, 50, 51 and 100 bytes, so array
        // reads straddle buffer refills at different points.
        assertContentsByRead2(aBufferSize, aFileSize/2, aFileSize);
        assertContentsByRead2(aBufferSize, aFileSize - 1, aFileSize);
        assertContentsByRead2(aBufferSize, aFileSize, aFileSize);
        assertContentsByRead2(aBufferSize, aFileSize + 1, aFileSize);
        assertContentsByRead2(aBufferSize, aFileSize*2, aFileSize);
        assertContentsByRead2(aBufferSize, aBufferSize, aFileSize);
        assertContentsByRead2(aBufferSize, aBufferSize/2, aFileSize);
        assertContentsByRead2(aBufferSize, aBufferSize - 1, aFileSize);
        assertContentsByRead2(aBufferSize, aBufferSize, aFileSize);
        assertContentsByRead2(aBufferSize, aBufferSize + 1, aFileSize);
        assertContentsByRead2(aBufferSize, aBufferSize*2, aFileSize);
    }

    private void assertContentsByRead1(int aBufferSize, int aFileSize) throws IOException
    {
        BufferedRandomAccessInputStream stream = new BufferedRandomAccessInputStream(file, aBufferSize);

        for (int i = 0; i < aFileSize; ++i)
        {
            // Before each read the pointer must equal the number of bytes consumed so far.
            assertEquals(i, stream.getFilePointer());
            final int c = stream.read();
            assertTrue(c != -1);
            assertEquals(i & 0xff, c);
        }

        assertEquals(aFileSize, stream.getFilePointer());
        assertTrue(stream.read() == -1);
        // At end of file skip must report 0 bytes skipped and leave the pointer at the file size.
        assertEquals(0, stream.skip(100));
        assertEquals(aFileSize, stream.getFilePointer());
        assertTrue(stream.read() == -1);

        // Seeks jump backwards from end of file, forwards to the end and into the middle, which
        // forces the buffer to be discarded or reused in each direction.
        subtestSeek(stream, 0);
        subtestSeek(stream, aFileSize - 1);
        subtestSeek(stream, aFileSize/2);
        subtestSeek(stream, aFileSize - 1);
        subtestSeek(stream, 0);
        // Seeking to exactly the file length is allowed; the following read returns -1.
        stream.seek(aFileSize);
        assertEquals(-1, stream.read());

        // Skip distances scale with the buffer size. With buffer 50, aBufferSize/10 is 5, while
        // with buffer 1024 it is 102, larger than the file, so only offset 0 is read.
        subtestSkip(stream, aFileSize, aBufferSize/10);
        subtestSkip(stream, aFileSize, aBufferSize/3);
        subtestSkip(stream, aFileSize, aBufferSize/2);
        subtestSkip(stream, aFileSize, aBufferSize - 1);
        subtestSkip(stream, aFileSize, aBufferSize);
        subtestSkip(stream, aFileSize, aBufferSize + 1);
        subtestSkip(stream, aFileSize, aBufferSize*2);

        stream.close();
    }

    private void subtestSkip(BufferedRandomAccessInputStream aStream, int aFileSize, int aSkipbytes) throws IOException
    {
        aStream.seek(0);

        // Each pass reads one byte and then skips aSkipbytes, so the next expected offset is i + 1
        // + aSkipbytes. With a skip of 5 the checked offsets are 0, 6, 12 and so on.
        for (int i = 0; i < aFileSize; i += aSkipbytes)
        {
            assertEquals(i, aStream.getFilePointer());
            final int c = aStream.read();

            assertTrue(c != -1);
            assertEquals(i & 0xff, c);
            ++i;

            // The skip result is ignored; once the pointer passes the file end, i also reaches
            // aFileSize and the loop stops.
            aStream.skip(aSkipbytes);
        }
    }

    private void subtestSeek(BufferedRandomAccessInputStream aStream, long aOffset) throws IOException
    {
        aStream.seek(aOffset);
        // The int from read widens to long for the comparison; seeking to 99 expects 99.
        assertEquals(aOffset & 0xffL, aStream.read());
    }

    private void assertContentsByRead2(int aFileBufferSize, int aByteBufferSize, int aFileSize) throws IOException
    {
        byte[] buf = new byte[aByteBufferSize];

        BufferedRandomAccessInputStream stream = new BufferedRandomAccessInputStream(file, aFileBufferSize);

        int i = 0;
        // loop only labels failure messages; i counts all bytes consumed across every array read.
        for (int loop = 0; i < aFileSize; ++loop)
        {

            assertEquals(i, stream.getFilePointer());
            // read(buf) may fill less than the whole array, so only nread bytes are checked. It
            // must not return -1 while i is below the file size.
            int nread = stream.read(buf);
            assertTrue(nread != -1);

            for (int j = 0; j < nread; ++j, ++i)
            {
                byte c = buf[j];
                // Comparing the signed byte with i & 0xff works because every value in a 100-byte
                // file is below 128.
                assertEquals("at index " + i + " at loop " + loop, i & 0xff, c);
            }
        }

        assertEquals(aFileSize, stream.getFilePointer());
        // Once every byte has been delivered, an array read must return -1.
        assertTrue (stream.read(buf) == -1);
        stream.close();
    }

    private void fillFile(int nbytes) throws IOException
    {
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        for (int i = 0; i < nbytes; ++i) out.write(i & 0xff);
        out.close();
    }

}
