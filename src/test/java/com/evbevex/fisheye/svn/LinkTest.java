/*
 * Checks how the cache handles Subversion symbolic links from the link dump. Subversion stores a
 * link as a file whose text is "link " followed by the target. Text fetched for a link revision
 * must be that stored text, not the target's content, and blame and history must count it as one
 * line. Links whose target is missing, or whose target lies above the link's directory, must still
 * return their link text. Each test reads from the inherited cache field and turns any exception
 * into a test failure after printing its stack trace.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.rep.Blame;
import com.evbevex.fisheye.rep.BlameChunk;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class LinkTest extends SvnTestBase {

    /**
     * Overrides the protected hook so the base class gets this class's dump path.
     */
    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/link.dump";
    }

    @Test
    public void testLinkResolution() {
        // Both are declared outside the try and start as null, so the finally block can close and
        // delete whatever was created even if a later step throws.
        File content = null;
        FileInputStream fis = null;
        try {
            content = FisheyeTestUtil.createTempFile("content-" + getEngine().getName() + "-");
            FileOutputStream fos = new FileOutputStream(content);
            // Writes the revision 3 text of test3.txt into the temp file, passing two nulls as
            // every getTextRevision call in these tests does.
            cache.getTextRevision(new RevInfoKey(new Path("test3.txt"), "3"), fos, null, null);
            // The output stream is closed before the same file is opened for reading, so the
            // written bytes are flushed first.
            fos.close();
            byte[] buffer = new byte[1000];
            fis = new FileInputStream(content);
            // One read into a 1000-byte buffer is enough because the expected text is 14
            // characters. On an empty file, read returns -1, the String constructor throws, and
            // the catch block fails the test.
            int size = fis.read(buffer);
            String data = new String(buffer, 0, size);
            Assert.assertEquals("Content should be link content", "link test2.txt",
                    data);
        }
        catch (Exception e) {
            e.printStackTrace();
            Assert.fail();
        }
        finally {
            IOHelper.close(fis);
            IOHelper.deleteFile(content);
        }
    }
    
    @Test
    public void testLinkedContent() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Reads the same link as testLinkResolution but captures it in memory, so only the
            // cache output is checked and there is no temp-file round trip.
            cache.getTextRevision(new RevInfoKey(new Path("test3.txt"), "3"), stream, null, null);
            String result = new String(stream.toByteArray());
            Assert.assertEquals("Content should be link value", "link test2.txt",
                    result);

        }
        catch (Exception e) {
            e.printStackTrace();
            Assert.fail();
        }
    }

    @Test
    public void testLinkedBlame() {
        try {
            Blame blame = cache.getBlame(new RevInfoKey(new Path("test5.txt"), "5"));
            List chunks = blame.getChunks();
            // A single chunk of length 1 means the whole blame is the one line of link text, not
            // the lines of the file it names.
            Assert.assertEquals("Num chunks incorrect", 1, chunks.size());
            BlameChunk chunk = (BlameChunk) chunks.get(0);
            Assert.assertEquals("Content length is incorrect (should just be link info)", 1, chunk.getLength());

            // dir/test7.txt is the link whose target is missing, as testMissingLink shows. Its
            // blame must also be one chunk holding one line.
            blame = cache.getBlame(new RevInfoKey(new Path("dir/test7.txt"), "7"));
            chunks = blame.getChunks();
            Assert.assertEquals("Num chunks incorrect", 1, chunks.size());
            chunk = (BlameChunk) chunks.get(0);
            Assert.assertEquals("Content length is incorrect", 1, chunk.getLength());

        }
        catch (Exception e) {
            e.printStackTrace();
            Assert.fail();
        }
    }


    @Test
    public void testMissingLink() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The expected value is the link text itself, so a target that cannot be resolved must
            // not make the read fail.
            cache.getTextRevision(new RevInfoKey(new Path("dir/test7.txt"), "7"), stream, null, null);
            String result = new String(stream.toByteArray());
            Assert.assertEquals("Content should have been link data", "link missing.txt",
                    result);

        }
        catch (Exception e) {
            e.printStackTrace();
            Assert.fail();
        }
    }

    @Test
    public void testLinkAbove() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            cache.getTextRevision(new RevInfoKey(new Path("dir/test6.txt"), "6"), stream, null, null);
            String result = new String(stream.toByteArray());
            // The target climbs out of dir with "../", and the expected text keeps that relative
            // form exactly.
            Assert.assertEquals("Content failed to match link info", "link ../test.txt",
                    result);

        }
        catch (Exception e) {
            e.printStackTrace();
            Assert.fail();
        }
    }

    @Test
    public void testLinkedHistory() {
        try {
            FileHistory history = cache.getFileHistory(new Path("test5.txt"));
            FileRevision rev = history.getRevision("5");
            // The line count stored in the history matches the link text, so it is 1, the same as
            // the blame length for this revision.
            int lineCount = rev.getLineCount();
            Assert.assertEquals("Line count incorrect", 1, lineCount);
        }
        catch (Exception e) {
            e.printStackTrace();
            Assert.fail();
        }
    }

}
