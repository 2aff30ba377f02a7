/*
 * Slurps the license-violation dump with a committer limit of 3. It checks that the engine reports
 * the license limit as reached, and that three changesets by foo1, foo2 and foo3 are in the cache
 * with their revisions of foo.txt. The harness is told to ignore slurp errors, so the test can
 * inspect the partial result.
 */
package com.atlassian.fisheye.hg;

import com.atlassian.fisheye.dvcs.DvcsRepoValidation;

import org.junit.Assert;
import org.junit.Test;

public class HgLicenceViolationSlurpTest extends HgSlurpTestBase {
    public HgLicenceViolationSlurpTest() {
        super("license-violation");
    }

    @Override
    protected int getMaxCommitters() {
        // set this *below* the number of committers in this repository, so
        // that we'll run into a licence violation
        return 3;
    }

    @Test
    public void testLicenseViolation() throws Exception {
        // Change sets
        Assert.assertTrue(testHarness.getEngine().isLicenseLimitReached());
        // Each next() gives the new changeset id followed by its parent's id, so the three commits
        // form a linear chain on default.
        assertCommitData(DvcsRepoValidation.Commits.first("39a29e1ab986fc31cc28e76d307dfda260a69adf", "foo1", "commit", "default", 1273645168000L, 1).
                next("1c676fc6d68fddd79317c40d8cb9e5480f860539", "39a29e1ab986fc31cc28e76d307dfda260a69adf", "foo2", "commit", "default", 1273645191000L, 1).
                next("91e6913e4d64ec1d2863e4e33434f48f080829fd", "1c676fc6d68fddd79317c40d8cb9e5480f860539", "foo3", "commit", "default", 1273645193000L, 1).
                l());

        // foo.txt
        assertRevisionData(DvcsRepoValidation.FileRevs.file("foo.txt").
                rev("39a29e1ab986fc31cc28e76d307dfda260a69adf", null, null, "foo1", "commit", 1273645168000L, "default", DvcsRepoValidation.RevState.Added, "foo.txt", false, 1, 1, 0).
                rev("1c676fc6d68fddd79317c40d8cb9e5480f860539", "39a29e1ab986fc31cc28e76d307dfda260a69adf", null, "foo2", "commit", 1273645191000L, "default", DvcsRepoValidation.RevState.Modified, "foo.txt", false, 2, 1, 0).
                rev("91e6913e4d64ec1d2863e4e33434f48f080829fd", "1c676fc6d68fddd79317c40d8cb9e5480f860539", null, "foo3", "commit", 1273645193000L, "default", DvcsRepoValidation.RevState.Modified, "foo.txt", false, 3, 1, 0)
        );
    }

    @Override
    protected HgTestHarness createHgTestHarness() {
        HgTestHarness harness = super.createHgTestHarness();
        harness.setIgnoreSlurpErrors(true); // otherwise, standard test harness fails spectacularly
        return harness;
    }
}
