/*
 * Reads file revisions of the indexed sanity1 repository through the engine's revision cache and
 * checks their trunk status, branch points, tags and ancestor links against values fixed by that
 * repository. setUp checks for a clean start, pushes a thread Disposer and acquires the engine,
 * and tearDown reverses this by popping the Disposer, stopping the instances and checking again.
 * The ancestor helpers look up a revision and its expected ancestor by path and revision string
 * and compare keys, revision ids and link type.
 */
package com.atlassian.fisheye.it.cvsrep;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.rep.AncestorLink;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.util.Disposer;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Sanity tests on the data stored in the repository after indexing is complete.
 * Uses test repository <code>sanity1</code>.
 * <p>
 * The tests depend on data in the repository, if the log files or tags or so were changed,
 * the tests need to be updated to fit.
 */
public final class CommonDaoSanity1Test {
    /**
     * Acquired fresh in each setUp from the sanity1 handle and used by every test and helper.
     */
    private RepositoryEngine engine;

    @Before
    public void setUp() throws Exception {
        TestFishEyeInstances.checkCleanStart();
        // Paired with the pop in tearDown; the push comes before the engine is acquired.
        Disposer.pushThreadInstance();
        RepositoryHandle handle = TestFishEyeInstances.getSanity1Repos();
        this.engine = handle.acquireEngine();
    }

    @After
    public void tearDown() throws Exception {
        Disposer.popThreadInstance();
        // Stopping before the second clean-start check leaves a clean state for the next test.
        TestFishEyeInstances.stop();
        TestFishEyeInstances.checkCleanStart();
    }

    @Test
    public void testBasicProperties() throws Exception {
        RevisionCache cache = engine.getRevisionCache();
        FileHistory hist = cache.getFileHistory(new Path("test/CleanSweeper.java"));
        Assert.assertNotNull(hist);

        // Revision 1.9 is a trunk revision carrying three branch points and a long tag list,
        // including the "$BP" names.
        FileRevision ri = hist.getRevision("1.9");
        Assert.assertNotNull(ri);
        Assert.assertTrue(ri.isTrunkLike());
        assertSameContent(new String[]{"PROD_136", "CHALK", "JMSIFY"},
                ri.getBranchPoints());
        assertSameContent(new String[]{"build-136", "build-135", "build-134", "build-133",
                "build-132", "build-131", "build-130",
                "build-129", "build-128", "build-127",
                "build-126", "build-125", "build-124",
                "build-123", "build-122",
                "CHALK_t3", "CHALK_t2", "CHALK_t1",
                "JMSIFY_BP", "PROD_136$BP", "CHALK$BP", "JMSIFY$BP",},
                ri.getTags());

        //
        // here is a version with no branchpoints.
        ri = hist.getRevision("1.8");
        Assert.assertNotNull(ri);
        Assert.assertTrue(ri.isTrunkLike());
        // An empty expected array requires the branch-point collection to be empty as well,
        // because the size check still applies.
        assertSameContent(new String[]{}, ri.getBranchPoints());
        assertSameContent(new String[]{"build-121", "build-120", "build-119", "build-118",
                "build-117", "build-116", "build-115",
                "build-114", "build-113", "build-112",
                "build-111", "build-110", "build-109",
                "build-108",},
                ri.getTags());

        // Four-part revision numbers lie on a branch, so both branch revisions below must report
        // not trunk-like.
        ri = hist.getRevision("1.9.6.1");
        Assert.assertNotNull(ri);
        Assert.assertFalse(ri.isTrunkLike());

        ri = hist.getRevision("1.9.6.2");
        Assert.assertNotNull(ri);
        Assert.assertFalse(ri.isTrunkLike());
    }

    @Test
    public void testAncestorLinks() throws Exception {
        // The first revision of the file has no ancestor link at all.
        assertAncestorNull("test/branching/c.txt", "1.1");

        //
        // the normal type
        assertAncestorEquals("test/branching/c.txt", "1.2", "test/branching/c.txt", "1.1", AncestorLink.Type.DIRECT);

        //
        // revisions on a branch link back to the revision at their branch point.
        //
        assertAncestorEquals("test/branching/c.txt", "1.2.2.1", "test/branching/c.txt", "1.2", AncestorLink.Type.BRANCHPOINT);
        assertAncestorEquals("test/branching/c.txt", "1.2.4.1", "test/branching/c.txt", "1.2", AncestorLink.Type.BRANCHPOINT);
        assertAncestorEquals("test/branching/c.txt", "1.2.4.1.2.1", "test/branching/c.txt", "1.2.4.1", AncestorLink.Type.BRANCHPOINT);
    }

    private void assertAncestorNull(String path, String rev) throws DbException {
        RevisionCache cache = engine.getRevisionCache();
        FileRevision ri = cache.getFileRevision(new RevInfoKey(new Path(path), rev));
        Assert.assertNull(ri.getAncestorLink());
    }

    private void assertAncestorEquals(String path, String rev, String expectedAncestorPath, String expectedAncestorRev, AncestorLink.Type expectedAncestorType) throws DbException {
        RevisionCache cache = engine.getRevisionCache();
        FileRevision ri = cache.getFileRevision(new RevInfoKey(new Path(path), rev));

        AncestorLink link = ri.getAncestorLink();
        Assert.assertNotNull(link);

        RevInfoKey expectedAncestorKey = new RevInfoKey(new Path(expectedAncestorPath), expectedAncestorRev);
        // The expected ancestor is loaded so that its revision id can be compared with the id
        // stored in the link.
        FileRevision expectedAncestor = cache.getFileRevision(expectedAncestorKey);

        Assert.assertNotNull(expectedAncestor);


        // Each revision checked here must have exactly one ancestor key, equal to the expected
        // one.
        List<RevInfoKey> ancestorRevs = ri.getAncestors();
        Assert.assertEquals(1L, ancestorRevs.size());
        Assert.assertEquals(expectedAncestorKey, ancestorRevs.get(0));

        // The link must also hold exactly one revision id, matching the expected ancestor's.
        Assert.assertEquals(1L, link.getRevids().size());
        Assert.assertEquals(expectedAncestor.getRevID(), link.getRevids().getInt(0));

        Assert.assertEquals(expectedAncestorType, link.getType());
    }

    /**
     * Sorted sets ignore order, and the size check catches duplicates: expected {"a"} against c
     * ["a","a"] gives equal sets, but sizes 1 and 2 differ.
     */
    private void assertSameContent(Object[] expected, Collection c) {
        // compare as sorted sets, then check the sizes match
        Assert.assertEquals(new TreeSet(Arrays.asList(expected)), new TreeSet(c));
        Assert.assertEquals(expected.length, c.size());
    }

}
