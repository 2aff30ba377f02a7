/*
 * Configures a repository view with six included trees, three case-insensitive exclude patterns
 * and regex-based trunk, branch and tag rules. It then checks two things against the cache. A
 * branch directory that sits beside mistagged content must still resolve at revision 9. Paths
 * containing the excluded netlist_releases segment must have no revision at all. getAllowRules and
 * getPathMatcher are hooks overridden from SvnTestBase, and the test reads the resulting cache.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config1.AllowType;
import com.evbevex.fisheye.config1.SvnSymbolicRuleType;
import com.evbevex.fisheye.config1.SvnSymbolicType;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests skipping of mistagged dirs
 */
public class ExcludedDirsTest extends SvnTestBase {

    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/excludeddirs.dump";
    }

    @Override
    protected AllowType getAllowRules() {
        AllowType at = AllowType.Factory.newInstance();
        at.addNewInclude().setTree("/pcie/design/xvm/");
        at.addNewInclude().setTree("/pcie/design/views/rtl/");
        at.addNewInclude().setTree("/pcie/users/branches/");
        at.addNewInclude().setTree("/pcie_verif");
        at.addNewInclude().setTree("/pcie_design");
        at.addNewInclude().setTree("/pciecommon");
        // Each exclude turns off case sensitivity. The first pattern, netlist_releases, is the
        // segment that the test's tag paths contain and expects to be absent.
        AllowType.Exclude ex = at.addNewExclude();
        ex.setPattern("netlist_releases");
        ex.setCasesensitive(false);
        ex = at.addNewExclude();
        ex.setPattern("views/postlayout/");
        ex.setCasesensitive(false);
        ex = at.addNewExclude();
        ex.setPattern("views/prelayout/");
        ex.setCasesensitive(false);
        return at;
    }

    @Override
    protected SvnSymbolicType getPathMatcher() {
        // Two trunk rules, one for pcie_design and one for pcie_verif, come first, followed by the
        // branch and tag rules.
        SvnSymbolicType sst = SvnSymbolicType.Factory.newInstance();
        SvnSymbolicRuleType at = sst.addNewTrunk();
        at.setName("trunk");
        at.setRegex("pcie_design/trunk");
        at.setLogical("");
        at = sst.addNewTrunk();
        at.setName("trunk");
        at.setRegex("pcie_verif/trunk");
        at.setLogical("");
        SvnSymbolicRuleType bt = sst.addNewBranch();
        bt.setName("${1}");
        // For /pcie_design/branches/lx50t_2005.11.11_mod/views/dir1/, this regex matches with
        // group 1 capturing lx50t_2005.11.11_mod, because [^/]+ stops at the next slash.
        bt.setRegex("pcie_design/branches/([^/]+)");
        bt.setLogical("");
        bt = sst.addNewBranch();
        bt.setName("${1}");
        bt.setRegex("pcie_design/pcie_verif/([^/]+)");
        bt.setLogical("");
        SvnSymbolicRuleType tag = sst.addNewTag();
        tag.setName("${1}");
        tag.setRegex("pcie_design/tags/([^/]+)");
        tag.setLogical("");
        tag = sst.addNewBranch();
        tag.setName("${1}");
        tag.setRegex("pcie_verif/tags/([^/]+)");
        tag.setLogical("");
        return sst;
    }

    @Test
    public void testTagMismatch() throws DbException {
        // we need to check that the branch was usable
        Path p = new Path("/pcie_design/branches/lx50t_2005.11.11_mod/views/dir1/");
        // The revision id is passed as the string "9", not a number.
        RevInfoKey key = new RevInfoKey(p,"9");
        FileRevision fr = cache.getFileRevision(key);
        Assert.assertNotNull("Unable to find copy from mistagged dir", fr);
        // we also need to check that this tag was excluded
        fr = cache.getLatestFileRevision(new Path("/pcie_design/tags/releases/netlist_releases/2005.11.01.integration/views/dir1/test.txt"));
        Assert.assertNull("Path was found which should be excluded", fr);
        // Both the file deep under netlist_releases and the netlist_releases directory itself must
        // return null as their latest revision.
        fr = cache.getLatestFileRevision(new Path("/pcie_design/tags/releases/netlist_releases"));
        Assert.assertNull("netlist_releases Path was found which should be excluded", fr);
    }
}
