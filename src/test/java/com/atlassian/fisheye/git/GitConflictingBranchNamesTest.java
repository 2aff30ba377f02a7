/*
 * Checks an incremental load in which a branch name becomes the prefix of a nested branch name. It
 * starts from the "nestedBranches-parentBranch" dump and then loads "nestedBranches-nestedBranch".
 * After that load, branch "issue" must be REMOVED with no latest changeset, and "issue/someIssue"
 * must be ACTIVE at the changeset "issue" had before. isBranch builds a matcher that compares
 * name, latest changeset id and state.
 */
package com.atlassian.fisheye.git;

import com.evbevex.fisheye.rep.Branch;
import com.evbevex.fisheye.rep.BranchState;
import com.google.common.base.Objects;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.hamcrest.TypeSafeMatcher;
import org.junit.Assert;
import org.junit.Test;

public class GitConflictingBranchNamesTest extends GitTestBase {

    public GitConflictingBranchNamesTest() {
        super("nestedBranches-parentBranch");
    }

    @Test
    public void testConflictingBranch() throws Exception {

        // The incremental step below assumes the first dump has already been fully indexed, so
        // this is checked first.
        Assert.assertThat("Repo should be indexed by now", getCache().isInitialCrucibleIndexingComplete(), Matchers.is(true));
        Assert.assertThat("Branch issue was already indexed", getCache().getBranch("issue"), isBranch("issue", "bb482be74dc88e58a208850b3d4ca4dfd9953b2f", BranchState.ACTIVE));
        Assert.assertThat("no nested branch yet", getCache().getBranch("issue/someBranch"), Matchers.nullValue());

        // Loads the second dump on top of the already indexed state.
        slurpIncremental("nestedBranches-nestedBranch");

        Assert.assertThat("Branch issue gets deleted", getCache().getBranch("issue"), isBranch("issue", null, BranchState.REMOVED));
        Assert.assertThat("And nested branch issue/someBranch gets fetched", getCache().getBranch("issue/someIssue"), isBranch("issue/someIssue", "bb482be74dc88e58a208850b3d4ca4dfd9953b2f", BranchState.ACTIVE));
    }

    private Matcher<Branch> isBranch(final String name, final String csid, final BranchState state) {
        return new TypeSafeMatcher<Branch>() {
            @Override
            protected boolean matchesSafely(Branch actual) {
                // Objects.equal treats two nulls as equal, so a null expected csid matches a
                // removed branch that has no latest changeset.
                return Objects.equal(actual.getName(), name) &&
                        Objects.equal(actual.getLatestChangeSetId(), csid) &&
                        Objects.equal(actual.getState(), state);
            }

            @Override
            public void describeTo(Description description) {
                // Lists the expected name, csid and state so that a failed assertion shows what
                // was wanted.
                description.appendText("branch[name=")
                        .appendValue(name)
                        .appendText(",csid=")
                        .appendValue(csid)
                        .appendText(",state=")
                        .appendValue(state)
                        .appendText(")");
            }
        };
    }
}
