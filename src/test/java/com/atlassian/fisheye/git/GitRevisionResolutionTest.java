/*
 * Tests that the cache from getCache resolves a file path plus a revision spec (the symbolic HEAD,
 * a branch name, a full hash or a hash prefix) to a FileRevision. Each test calls slurpDump with a
 * named dump before any lookup, then calls findFileRevision and checks the returned revision
 * string.
 */
package com.atlassian.fisheye.git;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.FileRevision;

import org.junit.Test;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;

public class GitRevisionResolutionTest extends GitTestBase
{
    @Test
    public void testHeadFindFileRevision() throws Exception
    {
        slurpDump("gitcachetest");

        final FileRevision fileRevisionHead = getCache().findFileRevision(new Path("src/Test1.java"), "HEAD");
        assertNotNull(fileRevisionHead);

        final FileRevision fileRevisionMaster = getCache().findFileRevision(new Path("src/Test1.java"), "master");
        // In the gitcachetest dump, HEAD and master must resolve to the same revision; a null
        // result for master would throw here rather than fail the assertion.
        assertThat(fileRevisionMaster.getRevision(), equalTo(fileRevisionHead.getRevision()));
    }

    @Test public void testFindFileRevisionByRevisionFull() throws Exception
    {
        slurpDump("gitcachetest");

        // A full 40-character hash must come back unchanged as the revision.
        assertThat("53aa325d92bd6b386340a90c0d7c42454d299949", equalTo(getCache().findFileRevision(new Path("src/Test1.java"), "53aa325d92bd6b386340a90c0d7c42454d299949").getRevision()));
        assertThat("c099237214ea09310120163ce53bba5e5e3dc77a", equalTo(getCache().findFileRevision(new Path("src/Test1.java"), "c099237214ea09310120163ce53bba5e5e3dc77a").getRevision()));
        assertThat("65535e7ee4e6200b0b2b7d5d9e9a970d7f75e57e", equalTo(getCache().findFileRevision(new Path("src/Test1.java"), "65535e7ee4e6200b0b2b7d5d9e9a970d7f75e57e").getRevision()));
    }

    @Test public void testFindFileRevisionByRevisionPartial() throws Exception
    {
        slurpDump("gitcachetest");

        // Prefixes of four or five characters, such as "53aa", must each expand to exactly the
        // full hash listed beside them.
        assertThat("53aa325d92bd6b386340a90c0d7c42454d299949", equalTo(getCache().findFileRevision(new Path("src/Test1.java"), "53aa").getRevision()));
        assertThat("c099237214ea09310120163ce53bba5e5e3dc77a", equalTo(getCache().findFileRevision(new Path("src/Test1.java"), "c099").getRevision()));
        assertThat("65535e7ee4e6200b0b2b7d5d9e9a970d7f75e57e", equalTo(getCache().findFileRevision(new Path("src/Test1.java"), "65535").getRevision()));
    }

    @Test
    public void testFindFileRevisionByBranch() throws Exception
    {
        slurpDump("moveonbranch");
        // Only checks that some revision exists on branch br1 for this path, not which one.
        assertNotNull(getCache().findFileRevision(new Path("d1/filea.txt"), "br1").getRevision());
    }
}
