/*
 * Limits the allowed paths to the /pcie_common tree and checks that listing pcie_common gives
 * exactly one directory, pcie_common/doc.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config1.AllowType;
import com.evbevex.fisheye.rep.DbException;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test svn copy of an excluded path
 */
public class CopyExcludedTest extends SvnTestBase {

    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/copyexcluded.dump";
    }

    @Override
    protected AllowType getAllowRules() {
        // Builds the allow rules with a single include for the /pcie_common tree.
        AllowType allow = AllowType.Factory.newInstance();
        allow.addNewInclude().setTree("/pcie_common");
        return allow;
    }

    @Test
    public void testDirCreation() throws DbException {

        Path[] dirs = cache.listDirs(new Path("pcie_common"));
        // Exactly one subdirectory is expected, and it must be pcie_common/doc.
        Assert.assertEquals("Did not find dirs", 1, dirs.length);
        Assert.assertEquals("No doc path", new Path("pcie_common/doc"), dirs[0]);
        
    }

}
