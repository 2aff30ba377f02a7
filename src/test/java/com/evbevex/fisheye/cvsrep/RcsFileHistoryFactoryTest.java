package com.evbevex.fisheye.cvsrep;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.io.BufferedRandomAccessInputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * An RCS file with a trunk of three revisions (the older ones stored as reverse edit scripts), a
 * branch (a forward edit script) and a log holding an escaped '@' is read into its revisions, and
 * the text of each kind of revision is rebuilt.
 */
public class RcsFileHistoryFactoryTest {
    private static final String RCS =
            "head\t1.3;\naccess;\nsymbols\n\tBR:1.2.0.2\n\tREL_1:1.2;\nlocks; strict;\ncomment\t@# @;\n\n\n" +
            "1.3\ndate\t2004.01.03.10.00.00;\tauthor bob;\tstate Exp;\nbranches;\nnext\t1.2;\n\n" +
            "1.2\ndate\t2004.01.02.10.00.00;\tauthor alice;\tstate Exp;\nbranches\n\t1.2.2.1;\nnext\t1.1;\n\n" +
            "1.1\ndate\t2004.01.01.10.00.00;\tauthor alice;\tstate Exp;\nbranches;\nnext\t;\n\n" +
            "1.2.2.1\ndate\t2004.01.04.10.00.00;\tauthor carol;\tstate Exp;\nbranches;\nnext\t;\n\n\n" +
            "desc\n@@\n\n\n" +
            "1.3\nlog\n@third: mail me@@example.com\n@\ntext\n@one\ntwo changed\nthree\nfour\n@\n\n\n" +
            "1.2\nlog\n@second\n@\ntext\n@d2 1\na2 1\ntwo\nd4 1\n@\n\n\n" +
            "1.1\nlog\n@first\n@\ntext\n@d3 1\n@\n\n\n" +
            "1.2.2.1\nlog\n@on the branch\n@\ntext\n@a3 1\nbranch line\n@\n";

    private File file;

    @Before
    public void setUp() throws Exception {
        file = File.createTempFile("rcs", ",v");
        OutputStream out = new FileOutputStream(file);
        // ISO-8859-1 writes each of these characters as one byte.
        out.write(RCS.getBytes("ISO-8859-1"));
        out.close();
    }

    @After
    public void tearDown() {
        file.delete();
    }

    @Test
    public void testRevisionsParsed() throws Exception {
        BufferedRandomAccessInputStream in = new BufferedRandomAccessInputStream(file);
        RcsFileHistoryFactory.Result result;
        try {
            result = RcsFileHistoryFactory.createHistory(in, Charset.forName("UTF-8"), new Path("dir/a.txt"));
        } finally {
            in.close();
        }
        RcsFileHistory history = result.getHistory();
        Assert.assertEquals("1.3", history.getHead());
        Assert.assertEquals(4, history.getRevisions().size());

        RcsRevisionInfo r13 = history.getRevision("1.3");
        Assert.assertEquals("bob", r13.getAuthor());
        // The doubled "@@" in the log is read back as a single '@'.
        Assert.assertEquals("third: mail me@example.com\n", r13.getComment());
        Assert.assertEquals("1.2", r13.getAncestorRevision());
        Assert.assertEquals(4, r13.getLineCount());

        RcsRevisionInfo r12 = history.getRevision("1.2");
        Assert.assertEquals(Arrays.asList("REL_1"), r12.getTags());
        Assert.assertEquals(Arrays.asList("BR"), r12.getBranches());
        Assert.assertEquals(3, r12.getLineCount());
        Assert.assertEquals("MAIN", r12.getBranch());

        RcsRevisionInfo b1 = history.getRevision("1.2.2.1");
        Assert.assertEquals("BR", b1.getBranch());
        Assert.assertEquals("1.2", b1.getAncestorRevision());
        // The three lines of 1.2 plus the one line the branch adds.
        Assert.assertEquals(4, b1.getLineCount());
        Assert.assertEquals(1, b1.getLinesAdded());

        // Its "next" is empty, so the oldest trunk revision has no ancestor.
        Assert.assertNull(history.getRevision("1.1").getAncestor());
        Assert.assertEquals(2, history.getRevision("1.1").getLineCount());
        Assert.assertTrue(history.getRevision("1.1").getDate() < r12.getDate());

        // Built by applying the reverse scripts down from the head text.
        Assert.assertEquals("one\ntwo\nthree\n", text("1.2"));
        Assert.assertEquals("one\ntwo\n", text("1.1"));
        // Built from 1.2's text plus the branch's forward script.
        Assert.assertEquals("one\ntwo\nthree\nbranch line\n", text("1.2.2.1"));
    }

    private String text(String rev) throws Exception {
        BufferedRandomAccessInputStream in = new BufferedRandomAccessInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            RevisionExtractor.extractRevision(in, Charset.forName("UTF-8"), new Revision(rev), new OutputStreamLineWriter(out));
            return out.toString("ISO-8859-1");
        } finally {
            in.close();
        }
    }
}
