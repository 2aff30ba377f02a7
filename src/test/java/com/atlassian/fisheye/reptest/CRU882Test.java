package com.atlassian.fisheye.reptest;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.cvsrep.RepSanityTestBase;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;

import org.junit.Assert;
import org.junit.Test;

/**
 * Checks that an RCS file that has no CVS revisions shows up neither as a file nor as a directory.
 */
public final class CRU882Test extends RepSanityTestBase {

    @Override
    protected RepositoryHandle whichHandle() throws Exception {
        return TestFishEyeInstances.getSanity1Repos();
    }

    @Test
    public void testRcsFileWithNoRevisions() throws Exception {
        RevisionCache cache = engine.getRevisionCache();
        // The directory still exists even though its only RCS file has no revisions.
        Assert.assertTrue(cache.isDir(new Path("CRU-882")));
        Assert.assertFalse(cache.isDir(new Path("CRU-882/j2sdk1_3_0-win.exe")));
        Assert.assertFalse(cache.isFile(new Path("CRU-882/j2sdk1_3_0-win.exe")));
    }
}
