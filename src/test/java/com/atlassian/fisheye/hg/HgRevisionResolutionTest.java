/*
 * Checks how the cache resolves a revision string for a file: by HEAD, by branch name, and by a
 * full or a five-character id. Each test slurps its own dump, because this class extends
 * HgTestBase rather than HgSlurpTestBase.
 */
package com.atlassian.fisheye.hg;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.FileRevision;

import org.hamcrest.CoreMatchers;
import org.junit.Assert;
import org.junit.Test;

public class HgRevisionResolutionTest extends HgTestBase
{

    @Test
    public void testHeadFindFileRevision() throws Exception
    {
        slurpDump("basic");
        // In the basic dump, HEAD and the name default must resolve to the same revision of
        // file1.txt.
        FileRevision fileRevisionHead = getCache().findFileRevision(new Path("file1.txt"), "HEAD");
        Assert.assertNotNull(fileRevisionHead);
        FileRevision fileRevisionDefault = getCache().findFileRevision(new Path("file1.txt"), "default");
        Assert.assertThat(fileRevisionDefault.getRevision(), CoreMatchers.equalTo(fileRevisionHead.getRevision()));
    }

    @Test
    public void testFindFileRevisionByRevisionFull() throws Exception
    {
        slurpDump("basic");
        Assert.assertThat("a8b9fb6c14a45fb2e60ad8b7faa253a7f1a07f23", CoreMatchers.equalTo(getCache().findFileRevision(new Path("file1.txt"), "a8b9fb6c14a45fb2e60ad8b7faa253a7f1a07f23").getRevision()));
        Assert.assertThat("6befb7b0fa111bb49c4dec9f74f624992ae02fbe", CoreMatchers.equalTo(getCache().findFileRevision(new Path("file1.txt"), "6befb7b0fa111bb49c4dec9f74f624992ae02fbe").getRevision()));
    }

    @Test
    public void testFindFileRevisionByRevisionPartial() throws Exception
    {
        slurpDump("basic");
        // A five-character prefix such as a8b9f must resolve to the full forty-character id.
        Assert.assertThat("a8b9fb6c14a45fb2e60ad8b7faa253a7f1a07f23", CoreMatchers.equalTo(getCache().findFileRevision(new Path("file1.txt"), "a8b9f").getRevision()));
        Assert.assertThat("6befb7b0fa111bb49c4dec9f74f624992ae02fbe", CoreMatchers.equalTo(getCache().findFileRevision(new Path("file1.txt"), "6befb").getRevision()));
    }

    @Test
    public void testFindFileRevisionByBranch() throws Exception
    {
        slurpDump("branch-merge-3");
        // Resolves file3 by the name wow and checks only that a revision comes back.
        Assert.assertNotNull(getCache().findFileRevision(new Path("file3"), "wow").getRevision());
    }


}
