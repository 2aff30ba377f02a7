/*
 * Checks how a Git repository set up under the name "delmerge3" is scanned: which files a tag
 * holds, that a stored manifest still gives a commit for a path, and which revision a head query
 * on a branch returns. Set-up and the tag lookup come from the base class.
 */
package com.atlassian.fisheye.manifest;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.search.SearchResults;

import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class DeleteMerge3Test extends ManifestMergeTestBase
{

    public DeleteMerge3Test()
    {
        super("delmerge3");
    }

    @Test
    public void testTagT1Content() throws Exception
    {
        // Tag t1 must include d1/f1.txt but must not include d1/f2.txt.
        final Map<String, String> taggedPaths = getTaggedPaths("t1");
        assertTaggedFile("d1/f1.txt", taggedPaths, true);
        assertTaggedFile("d1/f2.txt", taggedPaths, false);
    }

    @Test
    public void testManifest() throws Exception
    {
        // The cast requires the scanner's DAO to be the common implementation, because load is
        // called on that type.
        final CommonManifestDAOImpl manifestDAO = (CommonManifestDAOImpl) testHarness.getScanner().getManifestProcessor().getManifestDAO();

        final CommonManifest manifest = manifestDAO.load("0a52e6dfd457cc851925f2f40a583f17a1cd1b52");
        final String commit = manifest.getPathCommit(new Path("d1/f2.txt"));

        Assert.assertNotNull("Commit should not be null for d1/f2", commit);
    }

    @Test
    public void testHeadMarkers() throws Exception
    {
        final String query = "select revisions from dir \"/\" where is head on b1";

        final SearchResults collator = testHarness.evaluateQuery(query);
        final int size = collator.size();

        // Exactly one head revision is expected, so reading only the first item from index 0
        // covers the whole result.
        Assert.assertEquals("Should only be one result", 1, size);

        final SearchResults.RevisionResultsIterator results = collator.iterateRevisions(0);
        final FileRevision rev = results.nextItem();

        Assert.assertEquals("The one file revision is not the correct path", "d1/f1.txt", rev.getPath().getPath());
        Assert.assertEquals("The one file revision is not the correct changeset", "7a2f381cc7b6467ec833b9e5988e51f8ac66d312", rev.getChangeSetId());
    }
}
