/*
 * Checks RepositorySource.isOnAncestryLine against the Subversion test repository loaded by the
 * base class, using revisions of "iterativeReviews/file1" and of the copy under branches. The
 * source comes from the base class's factory for the current effective user, and revisions are
 * resolved by path and revision number through the content manager. The assertions fix which sets
 * of existing revisions, together with a candidate revision, count as one ancestry line.
 */
package com.evbevex.crucible.revision.source;

import com.evbevex.crucible.model.CrucibleRevision;
import com.evbevex.crucible.revision.managers.ContentManager;
import com.evbevex.crucible.spi.ServiceTestBase;
import com.evbevex.fisheye.config.SpringContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class RepositorySourceTest extends ServiceTestBase {
    // depends on the SVN repository
    private final static String REPOSITORY_SOURCE_NAME = "svn";
    /**
     * Hides the inherited contentManager field of the same type; both are looked up by class from
     * SpringContext.
     */
    private ContentManager contentManager;
    private RepositorySource repoSource;

    @Before
    public void setUp() throws Exception {
        // sourceFactory and txTemplate are already set here because JUnit runs the superclass
        // @Before method before this one.
        repoSource = (RepositorySource) sourceFactory.getSource(REPOSITORY_SOURCE_NAME, txTemplate.getEffectiveUserLogin());
        contentManager = (ContentManager) SpringContext.getComponentByClass(ContentManager.class);
    }


    @Test
    public void testIsOnAncestryLine() throws Exception {
        CrucibleRevision r9 = contentManager.getCrucibleRevision(repoSource, "iterativeReviews/file1", "9");
        CrucibleRevision r10 = contentManager.getCrucibleRevision(repoSource, "iterativeReviews/file1", "10");
        CrucibleRevision r13 = contentManager.getCrucibleRevision(repoSource, "branches/iterativeReviewsBranch/file1", "13");
        CrucibleRevision r14 = contentManager.getCrucibleRevision(repoSource, "branches/iterativeReviewsBranch/file1", "14");

        List<CrucibleRevision> existingRevisions = new ArrayList<CrucibleRevision>();
        existingRevisions.add(r10);
        existingRevisions.add(r13);
        // With revisions 10 and 13 present, both the later branch revision 14 and the earlier
        // revision 9 are expected to be on the line.
        boolean result = repoSource.isOnAncestryLine(existingRevisions, null, r14);
        Assert.assertTrue(result);

        result = repoSource.isOnAncestryLine(existingRevisions, null, r9);
        Assert.assertTrue(result);


        // The list is reused: with only revisions 9 and 10 present, revision 14 is expected to be
        // off the line.
        existingRevisions.clear();
        existingRevisions.add(r9);
        existingRevisions.add(r10);

        result = repoSource.isOnAncestryLine(existingRevisions, null, r14);
        Assert.assertFalse(result);

        // Passing r13 as the second argument does not change the answer for r14 here.
        result = repoSource.isOnAncestryLine(existingRevisions, r13, r14);
        Assert.assertFalse(result);


    }
}
