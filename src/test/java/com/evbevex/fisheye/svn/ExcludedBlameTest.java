/*
 * Checks that blame works for a file under the single included tree. The allow rules include only
 * /pcie_common. The test then asks the shared cache for the blame of a file below that tree at
 * revision 5.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config1.AllowType;
import com.evbevex.fisheye.rep.Blame;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.io.IOException;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests that blame is computed for a file in an included tree.
 */
public class ExcludedBlameTest extends SvnTestBase {

    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/excludedblame.dump";
    }

    @Override
    protected AllowType getAllowRules() {
        // A new rule set with one include and no excludes. The test path begins with pcie_common,
        // so it lies under this tree.
        AllowType at = AllowType.Factory.newInstance();
        at.addNewInclude().setTree("/pcie_common");
        return at;
    }

    @Test
    public void testDirCreation() throws DbException, IOException {
        Path p = new Path("pcie_common/doc/dir1/dir2/test.txt");
        Blame b = cache.getBlame(new RevInfoKey(p, "5"));
        List chunks = b.getChunks();
        // The check is a strict greater-than, so the blame needs at least three chunks to pass.
        Assert.assertTrue("Not enough chunks in blame", chunks.size() > 2);
    }
}
