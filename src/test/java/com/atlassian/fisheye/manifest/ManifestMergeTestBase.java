/*
 * Shared base for manifest tests. It passes a repository name to the Git test base and sets the
 * scanner's manifest depth once the engine starts. It also offers helpers that collect a tag's
 * files and assert on them.
 */
package com.atlassian.fisheye.manifest;

import com.atlassian.fisheye.git.GitScanner;
import com.atlassian.fisheye.git.GitTestBase;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public abstract class ManifestMergeTestBase extends GitTestBase
{
    public ManifestMergeTestBase(final String dumpname)
    {
        super(dumpname);
    }

    protected void assertTaggedFile(final String filename, final Map<String, String> taggedPaths, final boolean present)
    {
        // When present is false the message reads, for example, "File d1/f2.txt should not be
        // present".
        final String message = "File " + filename + " should " + (present ? "" : "not ") + "be present";
        Assert.assertEquals(message, present, taggedPaths.containsKey(filename));
    }

    protected Map<String, String> getTaggedPaths(final String tag)
    {
        final Map<String, String> taggedPaths = new HashMap<String, String>();
        // Each visited revision maps its path to its changeset id; if a path is visited twice, the
        // later put wins.
        getCache().visitRevisionsForTag(tag,
                revision -> taggedPaths.put(revision.getPath().getPath(), revision.getChangeSetId()));
        return taggedPaths;
    }

    /**
     * Runs once the engine has started; the cast requires the engine's scanner to be a GitScanner.
     */
    @Override
    protected void engineStarted()
    {
        ((GitScanner) testHarness.getEngine().getScanner()).setMaxManifestDepth(getManifestDepth());
    }

    /**
     * Override to change the threshold for manifests rebuilds.
     */
    protected int getManifestDepth()
    {
        return 1;
    }
}
