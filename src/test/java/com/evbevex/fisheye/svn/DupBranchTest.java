/*
 * Ingests the dupbranch dump with custom path rules that turn both branches/ and archive/
 * directories into branch names, then reads the history of test.txt on trunk and under each
 * prefix. Each history is turned into an array so its entries can be checked by position against
 * expected change-set ids.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config1.SvnSymbolicRuleType;
import com.evbevex.fisheye.config1.SvnSymbolicType;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;

import java.io.IOException;

import org.apache.subversion.javahl.ClientException;
import org.junit.Assert;
import org.junit.Test;

/**
 *
 * Tests for correct history retrieval around branches that apparently start from artificial points
 *
 */
public class DupBranchTest extends SvnTestBase {

    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/dupbranch.dump";
    }

    /** Need to tweak the path matching rules to get the required branches        */
    @Override
    protected SvnSymbolicType getPathMatcher() {
        // Replaces the base class's path rules; the trunk, branch and tag rules are all added to
        // this one matcher.
        SvnSymbolicType matcher = SvnSymbolicType.Factory.newInstance();

        // trunk
        SvnSymbolicRuleType trunk = matcher.addNewTrunk();
        // Accepts trunk followed by a slash or by nothing.
        trunk.setRegex("trunk(/|)");
        trunk.setName("trunk");
        trunk.setLogical("");

        // branches of interest
        SvnSymbolicRuleType branch = matcher.addNewBranch();
        branch.setRegex("branches/([^/]+)");
        // ${1} names the branch after the captured path segment, so branches/br1 becomes br1.
        branch.setName("${1}");
        branch.setLogical("");

        branch = matcher.addNewBranch();
        // The same naming under archive/ also yields br1 for archive/br1, so two branches share
        // one name.
        branch.setRegex("archive/([^/]+)");
        branch.setName("${1}");
        branch.setLogical("");

        // tags
        SvnSymbolicRuleType tag = matcher.addNewTag();
        tag.setRegex("tags/([^/]+)");
        tag.setName("${1}");
        tag.setLogical("");

        return matcher;
    }

    /**
     * tests that:
     * <ol>
     *   <li>the trunk version is correct</li>
     *   <li>the br1 version is correct</li>
     *   <li>the archive/br1 version is correct</li>
     * </ol>
     */
    @Test
    public void testDupBranchHandling() throws IOException, ClientException, DbException {
        FileHistory history = cache.getFileHistory(new Path("/trunk/test.txt"));
        FileRevision[] revs = history.getRevisions().toArray(new FileRevision[0]);
        Assert.assertEquals("Incorrect number of revisions", 3, revs.length);
        // The trunk history has three revisions, the earliest being change set 2.
        Assert.assertEquals("Incorrect revision 0 found", revs[0].getChangeSetId(), "2");

        // Called only for its output; nothing here checks its result.
        FisheyeTestUtil.drawHistory(history);


        history = cache.getFileHistory(new Path("/branches/br1/test.txt"));
        revs = history.getRevisions().toArray(new FileRevision[0]);
        // Both br1 histories are expected to be identical, with change sets 2, 3 and 4 in that
        // order, even though they share a branch name.
        Assert.assertEquals("Incorrect number of revisions", 3, revs.length);
        Assert.assertEquals("Incorrect revision 0 found", revs[0].getChangeSetId(), "2");
        Assert.assertEquals("Incorrect revision 1 found", revs[1].getChangeSetId(), "3");
        Assert.assertEquals("Incorrect revision 2 found", revs[2].getChangeSetId(), "4");

        history = cache.getFileHistory(new Path("/archive/br1/test.txt"));
        revs = history.getRevisions().toArray(new FileRevision[0]);
        Assert.assertEquals("Incorrect number of revisions", 3, revs.length);
        Assert.assertEquals("Incorrect revision 0 found", revs[0].getChangeSetId(), "2");
        Assert.assertEquals("Incorrect revision 1 found", revs[1].getChangeSetId(), "3");
        Assert.assertEquals("Incorrect revision 2 found", revs[2].getChangeSetId(), "4");
    }
}
