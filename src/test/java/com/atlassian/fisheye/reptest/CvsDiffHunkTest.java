/*
 * Checks the diff hunks stored for each revision of test/tobedeleted.txt in the sanity repository.
 * Revisions are taken in getRevisionsSorted order. For each of six revisions, the first hunk must
 * equal one built with a Hunk factory or constructor, and the whole list's toString must match
 * exactly, which also pins the list to a single hunk.
 */
package com.atlassian.fisheye.reptest;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cvsrep.RepSanityTestBase;
import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public final class CvsDiffHunkTest extends RepSanityTestBase {

    @Override
    protected RepositoryHandle whichHandle() throws Exception {
        return TestFishEyeInstances.getSanity1Repos();       
    }

    @Test
    public void testHunkInsertion() throws DbException {
        Path path = new Path("test/tobedeleted.txt");
        FileHistory hist = engine.getRevisionCache().getFileHistory(path);
        // Indexes 0 to 5 are used below, so the history must hold at least six revisions.
        List<FileRevision> revs = hist.getRevisionsSorted();
        List<Hunk> hunks;

        hunks = revs.get(0).getHunks();
        Assert.assertEquals(Hunk.createUnifiedDeleteHunk(1, 1, 4), hunks.get(0));
        // The letter in each expected string matches the way the hunk is built: d for
        // createUnifiedDeleteHunk, c for the plain constructor and a for createUnifiedAddHunk.
        Assert.assertEquals("[d<1:4 , 0:0>]", hunks.toString());

        hunks = revs.get(1).getHunks();
        Assert.assertEquals(new Hunk(1, 1, 3, 3), hunks.get(0));
        Assert.assertEquals("[c<1:3 , 1:3>]", hunks.toString());

        hunks = revs.get(2).getHunks();
        Assert.assertEquals(Hunk.createUnifiedAddHunk(1, 1, 4), hunks.get(0));
        Assert.assertEquals("[a<0:0 , 1:4>]", hunks.toString());

        hunks = revs.get(3).getHunks();
        Assert.assertEquals(Hunk.createUnifiedDeleteHunk(1, 1, 2), hunks.get(0));
        Assert.assertEquals("[d<1:2 , 0:0>]", hunks.toString());

        hunks = revs.get(4).getHunks();
        Assert.assertEquals(Hunk.createUnifiedAddHunk(2, 2, 1), hunks.get(0));
        Assert.assertEquals("[a<1:0 , 2:1>]", hunks.toString());

        hunks = revs.get(5).getHunks();
        Assert.assertEquals(Hunk.createUnifiedAddHunk(1, 1, 1), hunks.get(0));
        Assert.assertEquals("[a<0:0 , 1:1>]", hunks.toString());
    }
}
