/*
 * Slurps the "basic" test repository into a Git cache and checks the stored history of one file:
 * exactly two revisions, with their commit messages, author names, emails and full file text. A
 * second test runs the shared revision-count consistency check over the same cache.
 */
package com.atlassian.fisheye.git;

import com.atlassian.fisheye.git.db.GitRevInfo;
import com.atlassian.fisheye.rep.RevCountChecker;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GitBasicSlurpTest extends GitTestBase
{
    public GitBasicSlurpTest()
    {
        super("basic");
    }

    @Override
    protected int getBlockSize()
    {
        // Replaces the base class's block size with 2, so the assertions below must hold when this
        // small repository is processed with that small value.
        return 2;
    }

    @Test
    public void testBasic() throws DbException, IOException
    {
        GitCache cache = getCache();

        FileHistory f1History = cache.getFileHistory(new Path("d1/f1.txt"));
        assertEquals("Incorrect history size", 2, f1History.getRevisions().size());
        Iterator<FileRevision> iter = f1History.getRevisions().iterator();
        // The order of the iterator is relied on: the first revision must be the initial commit
        // and the second the later change, as the message and content checks show.
        GitRevInfo rev1 = (GitRevInfo)iter.next();
        GitRevInfo rev2 = (GitRevInfo)iter.next();
        // Messages are trimmed before comparison, so trailing newlines stored with the commit
        // message do not matter.
        assertEquals("1st Commit message incorrect", "Initial Commit", rev1.getComment().trim());
        assertEquals("2nd Commit message incorrect", "Change file", rev2.getComment().trim());

        assertEquals("Author 1 incorrect", "Jamie Sample", rev1.getRawAuthor());
        assertEquals("Author 2 incorrect", "Jamie Sample", rev2.getRawAuthor());

        assertEquals("Email 1 incorrect", "jamie@workstation.example", rev1.getEmail());
        assertEquals("Email 2 incorrect", "jamie@workstation.example", rev2.getEmail());

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Streams the stored text of the first revision into the buffer; unlike the messages, file
        // contents are compared exactly, including the trailing newline.
        cache.getTextRevision(rev1.getRevInfoKey(), baos, null, null);
        baos.close();

        assertEquals("Rev 1 content mismatch", "New File\n", baos.toString());

        baos = new ByteArrayOutputStream();
        cache.getTextRevision(rev2.getRevInfoKey(), baos, null, null);
        baos.close();

        // The second revision keeps the first line and appends one more, so its text is the first
        // revision's text plus "Second Line\n".
        assertEquals("Rev 2 content mismatch", "New File\nSecond Line\n", baos.toString());

    }

    @Test
    public void testRevCounts()
    {
        // Uses the cache already slurped by the base class; no extra setup is needed.
        RevCountChecker.checkRevCounts(getCache());
    }

}
