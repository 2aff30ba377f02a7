/*
 * Indexes only the trunk/dir subtree of the multilevel dump with an empty symbolic configuration,
 * then checks which changesets are visible from that base. Exactly changesets 2, 4 and 5 must be
 * found. Changeset 5 must hold a single path, given relative to the base as test2.txt.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RecentChangesParams2;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config1.SvnSymbolicType;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.subversion.javahl.ClientException;
import org.junit.Assert;
import org.junit.Test;

public class MultiLevelTest extends SvnTestBase {

    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/multilevel.dump";
    }

    @Override
    protected SvnSymbolicType getPathMatcher() {
        // A fresh instance with no trunk, branch or tag rules added.
        return SvnSymbolicType.Factory.newInstance();
    }

    @Override
    protected String getSubPath() {
        // Paths asserted below are relative to this subtree, not to the repository root.
        return "trunk/dir";
    }


    @Test
    public void testNonRootBase() throws IOException, ClientException, DbException, ConfigException {
        RecentChangesParams2 params = new RecentChangesParams2();
        // The limit of 10 is above the 3 changesets expected, so it cannot cut the result short.
        params.setMaxReturn(10);
        List<ChangeSet> changeSets = cache.findRecentChangeSets(params);
        // Keying by id collapses duplicates and ignores order, so the size check counts distinct
        // changesets.
        Map<String, ChangeSet> changeSetsById = new HashMap<String, ChangeSet>();
        for (ChangeSet changeSet : changeSets) {
            changeSetsById.put(changeSet.getId(), changeSet);
        }
        Assert.assertEquals("Num changes sets incorrect", 3, changeSetsById.size());
        Assert.assertTrue("Changeset is missing from list", changeSetsById.containsKey("2"));
        Assert.assertTrue("Changeset is missing from list", changeSetsById.containsKey("4"));
        Assert.assertTrue("Changeset is missing from list", changeSetsById.containsKey("5"));
        Map<Path, FileRevision> revMap = new HashMap<Path, FileRevision>();
        ChangeSet comboChange = changeSetsById.get("5");
        for (int i = 0; i < comboChange.getRevisionInfosCount(); i++) {
            FileRevision revision = (FileRevision) comboChange.getFileRevisions().get(i);
            revMap.put(revision.getPath(), revision);
        }
        // Only one distinct path may appear among changeset 5's revisions, and it must be
        // test2.txt relative to the base.
        Assert.assertEquals("Number of paths in combo revision incorrect", 1, revMap.size());
        Assert.assertEquals("Incorrect Path in combo revision", new Path("test2.txt"), revMap.keySet().iterator().next());
    }

}
