/*
 * Loads the sametime dump and checks that recent changesets come back in id order. The search
 * returns eight changesets; after the list is reversed, position i must hold id i+1.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.cache.RecentChangesParams2;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;

import java.util.Collections;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class SameTimeTest extends SvnTestBase {
    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/sametime.dump";
    }

    @Test
    public void testChangeSetOrdering() throws DbException {
        RecentChangesParams2 params = new RecentChangesParams2();
        // The limit of 10 is above the 8 changesets in the dump, so none are cut off.
        params.setMaxReturn(10);
        List<ChangeSet> changeSets = cache.findRecentChangeSets(params);

        // Results come newest first; reversing them puts id "1" at position 0 and id "8" at
        // position 7.
        Collections.reverse(changeSets);

        Assert.assertEquals("Num changes sets incorrect", 8, changeSets.size());

        for (int i = 0; i < 8; i++) {
            ChangeSet cs = changeSets.get(i);
            Assert.assertEquals("Changeset at position " + i + " is csid " + cs.getId(), Integer.toString(i + 1), cs.getId());
        }

    }
}
