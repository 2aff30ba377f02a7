/*
 * Checks that tags land on the right file revisions after an initial slurp of the test_tag
 * repository and after two incremental slurps that move and add tags. For file1.txt and file2.txt
 * it looks up revisions by changeset id in the cached file history and compares their tag lists.
 * After the first incremental slurp, test_tag moves from the first-listed revision of each file to
 * the second. The second incremental slurp adds branch_tag and default_tag, some on revisions that
 * were not checked before.
 */
package com.atlassian.fisheye.hg;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test tag pickup - handles ordering back and forth
 */
public class HgTagTest extends HgSlurpTestBase
{
    public HgTagTest()
    {
        super("test_tag");
    }

    @Test
    public void testTagSlurp() throws Exception
    {
        // Fixed-size list reused as the expected value in several assertions below.
        List<String> tag = Arrays.asList("test_tag");
        FileHistory fileHistory = getCache().getFileHistory(new Path("file1.txt"));
        assertTags(fileHistory, "8774e8ef15f60cfd3be6ce93fdc8b2488d078c08", tag);
        assertTags(fileHistory, "7fbe3e3371017492b5203963f3e90e32ff1cf0ac", Collections.<String>emptyList());

        fileHistory = getCache().getFileHistory(new Path("file2.txt"));
        assertTags(fileHistory, "65ce272d5552b7c3af8bab761a0f2dd27efdb11f", tag);
        assertTags(fileHistory, "3e863f34bc46081f1a1498e18f846ae49c185e6d", Collections.<String>emptyList());

        // The file history is fetched again after each incremental slurp rather than reusing the
        // object obtained before it.
        testHarness.doIncSlurp(getDumpZipFile("test_tag-advanced"));

        fileHistory = getCache().getFileHistory(new Path("file1.txt"));
        assertTags(fileHistory, "8774e8ef15f60cfd3be6ce93fdc8b2488d078c08", Collections.<String>emptyList());
        assertTags(fileHistory, "7fbe3e3371017492b5203963f3e90e32ff1cf0ac", tag);

        fileHistory = getCache().getFileHistory(new Path("file2.txt"));
        assertTags(fileHistory, "65ce272d5552b7c3af8bab761a0f2dd27efdb11f", Collections.<String>emptyList());
        assertTags(fileHistory, "3e863f34bc46081f1a1498e18f846ae49c185e6d", tag);

        testHarness.doIncSlurp(getDumpZipFile("test_tag-advanced2"));

        fileHistory = getCache().getFileHistory(new Path("file1.txt"));
        assertTags(fileHistory, "8774e8ef15f60cfd3be6ce93fdc8b2488d078c08", Collections.<String>emptyList());
        // Expected lists are compared with List.equals in assertTags, so both the tag names and
        // their order must match.
        assertTags(fileHistory, "7fbe3e3371017492b5203963f3e90e32ff1cf0ac", Arrays.asList("test_tag", "branch_tag"));
        assertTags(fileHistory, "001ff7008237285b75e7beb0f3a77d23cb65802b", Arrays.asList("default_tag"));
        assertTags(fileHistory, "a8aaf1487fcd481246c4e78ff63f53042e44cfb4", Collections.<String>emptyList());


        fileHistory = getCache().getFileHistory(new Path("file2.txt"));
        assertTags(fileHistory, "65ce272d5552b7c3af8bab761a0f2dd27efdb11f", Collections.<String>emptyList());
        assertTags(fileHistory, "3e863f34bc46081f1a1498e18f846ae49c185e6d", Arrays.asList("test_tag", "default_tag"));
        assertTags(fileHistory, "a2c443c7ab12ce816584af4c6cec55b0be4c56ba", Arrays.asList("branch_tag"));

    }

    private void assertTags(FileHistory fileHistory, String commit, List<String> expectedTags)
    {
        FileRevision rev = fileHistory.getRevision(commit);
        // An empty expected list only equals a tag list with no elements, so a revision that still
        // carries a moved tag fails here.
        Assert.assertEquals(expectedTags, rev.getTags());
    }
}
