/*
 * Maps projects/<name>/trunk, branches and tags with symbolic rules, then checks a branch created
 * from a tag. The latest change recorded for a file in branch br1 of prj1 must be changeset 5.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config1.SvnSymbolicRuleType;
import com.evbevex.fisheye.config1.SvnSymbolicType;
import com.evbevex.fisheye.svn.db.SvnRevInfoDAO;

import org.junit.Assert;
import org.junit.Test;

/**
 * This tries to test what happens when you create a branch from a tag
 */
public class ProjectTagSrcTest extends SvnTestBase {
    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/projecttagsrc.dump";
    }

    @Override
    protected SvnSymbolicType getPathMatcher() {
        SvnSymbolicType symbol = SvnSymbolicType.Factory.newInstance();

        SvnSymbolicRuleType trunk = symbol.addNewTrunk();
        trunk.setName("trunk");
        // Group 1 captures the project name. The trailing (/|$) only matches at the end of a whole
        // path segment, so projects/prj1/trunk/x matches but projects/prj1/trunkx does not.
        trunk.setRegex("projects/([^/]+)/trunk(/|$)");
        trunk.setLogical("${1}");

        SvnSymbolicRuleType branch = symbol.addNewBranch();
        // ${2} is the branch directory under the project's branches directory.
        branch.setName("${1}-${2}");
        // For example, a path under projects/prj1/branches/br1/ gives the branch name prj1-br1,
        // and its logical name is prj1.
        branch.setRegex("projects/([^/]+)/branches/([^/]+)(/|$)");
        branch.setLogical("${1}");

        SvnSymbolicRuleType tag = symbol.addNewTag();
        // Tags use the same ${1}-${2} naming and the same logical project name as branches.
        tag.setName("${1}-${2}");
        tag.setRegex("projects/([^/]+)/tags/([^/]+)(/|$)");
        tag.setLogical("${1}");

        return symbol;
    }

    @Test
    public void testTagAsBranchSource() throws Exception {
        SvnRevInfoDAO dao = cache.getFileRevisionDAO();
        // The path is absolute, with a leading slash, and names a file inside the br1 branch of
        // project prj1.
        long latestCSID = dao.getLatestPathChange(new Path("/projects/prj1/branches/br1/dir1/test.txt"));
        Assert.assertEquals("The tag to branch path was not copied correctly, csid incorrect", 5, latestCSID);
    }
}
