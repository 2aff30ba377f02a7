/*
 * Checks files stored with Mac, Unix and PC line endings, including files whose endings change
 * between revisions. Every checked revision must count 56 lines. Two helpers perform the checks:
 * one uses the line count stored on the file revision, and the other counts lines by scanning the
 * decoded text.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.io.StreamIndexedLineReader;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.util.Disposer;

import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

public class LineEndingsTest extends SvnTestBase {

    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/lineEndings.dump";
    }

    @Test
    public void testLineCounts() throws Exception {
        // Each call builds a key from the path and the revision number and compares the stored
        // line count with 56.
        assertLineCount("Mac line count mismatch", "trunk/macfile.txt", 2, 56); // rev 2
        assertLineCount("Mac line count mismatch", "trunk/mactounix.txt", 3, 56); // rev 3
        assertLineCount("Mac to Unix line count mismatch", "trunk/mactounix.txt", 4, 56); // rev 4
        assertLineCount("Unix line count mismatch", "trunk/unixtomac.txt", 5, 56); // rev 5
        assertLineCount("Unix to Mac line count mismatch", "trunk/unixtomac.txt", 6, 56); // rev 6
        assertLineCount("PC File line count mismatch", "trunk/pcfile.txt", 7, 56); // rev 7
    }

    @Test
    public void testAnnotation() throws DbException, IOException {
        assertIndexedReaderCount("Indexed Line Reader total for PC File incorrect", "trunk/pcfile.txt", 7, 56);
        assertIndexedReaderCount("Indexed Line Reader total for Mac File incorrect", "trunk/macfile.txt", 2, 56);
        assertIndexedReaderCount("Indexed Line Reader total for Mac File incorrect", "trunk/mactounix.txt", 3, 56);
        assertIndexedReaderCount("Indexed Line Reader total for MacToUnix File incorrect", "trunk/mactounix.txt", 4, 56);
        assertIndexedReaderCount("Indexed Line Reader total for Unix File incorrect", "trunk/unixtomac.txt", 5, 56);
        assertIndexedReaderCount("Indexed Line Reader total for UnixToMac File incorrect", "trunk/unixtomac.txt", 6, 56);
    }

    /**
     * Counts lines by reading the text rather than trusting the stored count. For example, rev 7
     * becomes the key id "7" for trunk/pcfile.txt, and the scan must reach 56 lines.
     */
    private void assertIndexedReaderCount(String comment, String path, int rev, int numLines) throws DbException, IOException {
        RevInfoKey key = new RevInfoKey(new Path(path), Integer.toString(rev));
        FileRevision info = cache.getFileRevision(key);
        Disposer.pushThreadInstance();
        try {
            // The reader is opened inside the Disposer push and pop pair, which the finally block
            // always releases.
            StreamIndexedLineReader lines = cache.getUnicodeTextRevision(info, "", null);
            // The whole file is scanned first so that getTotalLines reflects every line, not only
            // those read so far.
            lines.scanRestOfFile();
            Assert.assertEquals(comment, numLines, lines.getTotalLines());
        } finally {
            Disposer.popThreadInstance();
        }
    }

    /**
     * Uses the line count stored on the file revision. A missing revision throws a
     * NullPointerException rather than failing the assertion.
     */
    private void assertLineCount(String failMessage, String path, int rev, int expected)
            throws DbException {
        RevInfoKey key = new RevInfoKey(new Path(path), Integer.toString(rev));
        int lineCount = cache.getFileRevision(key).getLineCount();
        Assert.assertEquals(failMessage, expected, lineCount);
    }
}
