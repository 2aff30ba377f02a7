/*
 * Indexes the basic Mercurial dump of two commits on default and checks the result from several
 * sides: changeset data, per-file revision data, file text at each revision, blame and revision
 * counts. testBasicSlurp runs the helper checks after the metadata assertions, and each helper
 * reads back through getCache.
 */
package com.atlassian.fisheye.hg;

import com.atlassian.fisheye.dvcs.DvcsRepoValidation;
import com.atlassian.fisheye.rep.RevCountChecker;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.Blame;
import com.evbevex.fisheye.rep.BlameChunk;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.io.IOException;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class HgBasicSlurpTest extends HgSlurpTestBase {

    public HgBasicSlurpTest() {
        super("basic");
    }

    @Override
    protected int getBlockSize() {
        return 2;
    }

    @Test
    public void testBasicSlurp() throws DbException, IOException {
        // The second commit names the first as its parent; times are epoch milliseconds, so
        // 1269658709000 is 69 seconds after 1269658640000.
        assertCommitData(DvcsRepoValidation.Commits
                .first("6bd145e8229e29d0057a66f0ca2e11f474def4b5", "alpha", "First Commit", "default", 1269658640000L, 1)
                .next("a8b9fb6c14a45fb2e60ad8b7faa253a7f1a07f23", "6bd145e8229e29d0057a66f0ca2e11f474def4b5", "alpha", "Second commit", "default", 1269658709000L, 2)
                .l()
        );
        // file1.txt is Added at the first commit with no parent and Modified at the second, whose
        // parent is the first.
        assertRevisionData(
                DvcsRepoValidation.FileRevs
                        .file("file1.txt")
                        .rev("6bd145e8229e29d0057a66f0ca2e11f474def4b5", null, null, "alpha", "First Commit", 1269658640000L, "default", DvcsRepoValidation.RevState.Added, "file1.txt", false, 1, 1, 0)
                        .rev("a8b9fb6c14a45fb2e60ad8b7faa253a7f1a07f23", "6bd145e8229e29d0057a66f0ca2e11f474def4b5", null, "alpha", "Second commit", 1269658709000L, "default", DvcsRepoValidation.RevState.Modified, "file1.txt", false, 2, 1, 0)
        );
        // file2.txt appears only in the second commit, as Added.
        assertRevisionData(
                DvcsRepoValidation.FileRevs
                        .file("file2.txt")
                        .rev("a8b9fb6c14a45fb2e60ad8b7faa253a7f1a07f23", null, null, "alpha", "Second commit", 1269658709000L, "default", DvcsRepoValidation.RevState.Added, "file2.txt", false, 1, 1, 0)
        );
        contentTest();
        blameTest();
        changesetRevCountTest();
    }

    private void changesetRevCountTest() {
        RevCountChecker.checkRevCounts(getCache());
    }

    /**
     * Per contentTest's strings, file1.txt has two lines at the second commit: the first from the
     * initial commit, the second added later. Blame must therefore yield exactly two chunks, in
     * that order.
     */
    private void blameTest() throws DbException, IOException {
        Path path = new Path("file1.txt");
        FileHistory f1History = getCache().getFileHistory(path);
        FileRevision rev = f1History.getRevision("a8b9fb6c14a45fb2e60ad8b7faa253a7f1a07f23");
        RevInfoKey key = rev.getRevInfoKey();
        Blame blame = getCache().getBlame(key);
        List<BlameChunk> chunks = blame.getChunks();
        Assert.assertNotNull(chunks);
        Assert.assertEquals(2, chunks.size());
        Assert.assertEquals("6bd145e8229e29d0057a66f0ca2e11f474def4b5", chunks.get(0).getRevision());
        Assert.assertEquals("a8b9fb6c14a45fb2e60ad8b7faa253a7f1a07f23", chunks.get(1).getRevision());
    }

    private void contentTest() throws DbException, IOException {
        // The second revision appends one line to the first, which is what blameTest's two chunks
        // rely on.
        String rev0Content = "This is an initial test file\n";
        String rev1Content = "This is an initial test file\nnow I've added some more text\n";
        FileHistory history = getCache().getFileHistory(new Path("file1.txt"));
        RevInfoKey key0 = history.getRevision("6bd145e8229e29d0057a66f0ca2e11f474def4b5").getRevInfoKey();
        RevInfoKey key1 = history.getRevision("a8b9fb6c14a45fb2e60ad8b7faa253a7f1a07f23").getRevInfoKey();
        Assert.assertEquals(rev0Content, getTextContent(key0));
        Assert.assertEquals(rev1Content, getTextContent(key1));
    }

}
