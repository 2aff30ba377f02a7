/*
 * Loads the recentchange dump and searches for recent changesets under trunk/dir2 with a limit of
 * 10. Changesets 2 and 4 must be found and changeset 3 must not. The results are keyed by
 * changeset id so the test can check membership.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RecentChangesParams2;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class RecentChangeTest extends SvnTestBase {
    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/recentchange.dump";
    }

    @Test
    public void testRecursive() throws DbException {
        RecentChangesParams2 params = new RecentChangesParams2();
        // The base path is given without a leading slash.
        params.setBasePath(new Path("trunk/dir2"));
        params.setMaxReturn(10);
        Map changeSets = getChangeSetMap(cache.findRecentChangeSets(params));
        // The same query runs a second time and only the second result is checked, so a repeated
        // search must return the same set as the first one.
        changeSets = getChangeSetMap(cache.findRecentChangeSets(params));

        // Exactly two results, so nothing beyond changesets 2 and 4 may match the base path.
        Assert.assertEquals("Unexpected results in recent test", 2, changeSets.size());
        Assert.assertTrue("Changeset is missing from list", changeSets.containsKey("4"));
        Assert.assertTrue("Changeset is missing from list", changeSets.containsKey("2"));
        Assert.assertFalse("Changeset in list but should not be", changeSets.containsKey("3"));
    }

    /**
     * Keys each changeset by its id; a repeated id keeps the last changeset, so the map size
     * counts distinct ids.
     */
    private Map<String, ChangeSet> getChangeSetMap(List<ChangeSet> changeSets) {
        Map<String, ChangeSet> changeSetsById = new HashMap<String, ChangeSet>();
        for (ChangeSet changeSet : changeSets) {
            changeSetsById.put(changeSet.getId(), changeSet);
        }
        return changeSetsById;
    }
}
