/*
 * Slurps a repository dump with three branches, then an incremental state where branches have
 * moved, and checks the branch set of three fixed changesets after each step. After the move a new
 * branch points where one branch was, that branch moves onto the other's commit, and the shared
 * root changeset gains the new branch name.
 */
package com.atlassian.fisheye.git;

import com.atlassian.fisheye.git.db.GitChangeSet;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

public class GitBranchMoveTest extends GitTestBase
{
    private static final String CS0 = "2f9ed1abdc51d35f17497ee865cc610e39b52a5d";
    private static final String CS1 = "b323ae870ba33130509fe94e1c5bfcdb6d2fc59f";
    private static final String CS2 = "d8c1a202e6161bcf76d8696f96ede6501cbe0cbe";

    /**
     * Fails if the changeset is missing, and compares its branch set with the given names as sets,
     * so order does not matter and duplicates collapse.
     */
    private void assertBranches(String csId, String... branches) throws Exception
    {
        GitChangeSet cs = (GitChangeSet) getCache().getChangeSet(csId);
        Assert.assertNotNull(cs);
        Set<String> expectedBranches = new HashSet<String>(Arrays.asList(branches));
        Assert.assertEquals("branches don't match for cs " + csId, expectedBranches, cs.getBranches());
    }

    @Test
    public void testBranchMove() throws Exception
    {
        slurpDump("branch-move");
        assertBranches(CS0, "master", "left", "right");
        assertBranches(CS1, "left");
        assertBranches(CS2, "right");

        // After this slurp the first side changeset belongs only to the new branch, and the second
        // side changeset belongs to both of the remaining side branches.
        slurpIncremental("branch-move-2");
        assertBranches(CS0, "master", "left", "right", "new_left");
        assertBranches(CS1, "new_left");
        assertBranches(CS2, "right", "left");
    }
}
