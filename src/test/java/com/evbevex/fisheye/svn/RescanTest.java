/*
 * Scans the basic dump and counts recent changesets with default search parameters, expecting 8.
 * It then rescans revisions 1 to 8 and requires the same count. The same searcher and parameters
 * are used before and after the rescan, so a rescan must neither add nor drop changesets.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.cache.RecentChangesParams2;
import com.evbevex.fisheye.csindex.RecentChangesSearcher2;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryClientException;
import com.evbevex.fisheye.rep.RepositoryEngine;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class RescanTest extends SvnTestBase {
    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/basic.dump";
    }

    @Test
    public void testRescan() throws RepositoryClientException, DbException, LicensePolicyException {
        RepositoryEngine engine = getEngine();

        RecentChangesSearcher2 searcher = new RecentChangesSearcher2(engine);
        RecentChangesParams2 params = new RecentChangesParams2();
        // The parameters are left at their defaults, with no base path or limit set.
        List<ChangeSet> changeSets = searcher.findRecentChangeSets(params);
        Assert.assertEquals(8, changeSets.size());

        // The revision range is given as strings, from "1" through "8".
        engine.rescan("1", "8");
        changeSets = searcher.findRecentChangeSets(params);
        Assert.assertEquals(8, changeSets.size());
    }
}
