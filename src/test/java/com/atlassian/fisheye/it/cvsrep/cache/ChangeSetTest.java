/*
 * Checks that the revision cache of the sanity test repository groups file revisions into the
 * expected changesets. Each case looks up a changeset by its id and compares its file revisions
 * with an expected list of path and revision keys, ignoring order. setUp pushes a thread-scoped
 * Disposer and acquires the engine. tearDown pops the Disposer and stops the shared test
 * instances, so each test runs between that pair.
 */
package com.atlassian.fisheye.it.cvsrep.cache;

import com.atlassian.fisheye.rep.RevCountChecker;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.web.FisheyeContextLoader;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Test changeset detection algorithms.
 */
public final class ChangeSetTest {

    /**
     * Engine acquired from the sanity repository handle in setUp and used by every lookup in the
     * test.
     */
    private RepositoryEngine engine;

    @Before
    public void setUp() throws Exception {
        // Pushed here and popped in tearDown, so the thread-scoped Disposer stays balanced across
        // each test.
        Disposer.pushThreadInstance();

        RepositoryHandle handle = TestFishEyeInstances.getSanity1Repos();
        engine = handle.acquireEngine();
    }

    @After
    public void tearDown() throws Exception {
        // Resets this static field before the Disposer is popped and the instances are stopped, so
        // the value does not carry into later tests in the same JVM.
        FisheyeContextLoader.contextConfigurationResources = null;
        Disposer.popThreadInstance();

        TestFishEyeInstances.stop();
    }

    @Test
    public void testChangesetDetection() throws Exception {
        assertChangesetContents("MAIN:devuser:20040505045207", new RevInfoKey[]{
                new RevInfoKey(new Path("test/changeset/file1.txt"), "1.1"),
                new RevInfoKey(new Path("test/changeset/file2.txt"), "1.1"),
                new RevInfoKey(new Path("test/changeset/file3.txt"), "1.1"),
        });

        assertChangesetContents("MAIN:devuser:20040505045435", new RevInfoKey[]{
                new RevInfoKey(new Path("test/changeset/file1.txt"), "1.2"),
        });

        // Shares the id prefix of the previous case but adds a ":1" suffix. The two changesets
        // hold successive revisions 1.2 and 1.3 of file1.txt, and the suffix keeps their ids
        // distinct.
        assertChangesetContents("MAIN:devuser:20040505045435:1", new RevInfoKey[]{
                new RevInfoKey(new Path("test/changeset/file1.txt"), "1.3"),
        });

        assertChangesetContents("BRANCH1:devuser:20040505054917", new RevInfoKey[]{
                new RevInfoKey(new Path("test/changeset/file1.txt"), "1.3.2.1"),
        });

        assertChangesetContents("MAIN:devuser:20040505054917", new RevInfoKey[]{
                new RevInfoKey(new Path("test/changeset/file1.txt"), "1.4"),
        });

        assertChangesetContents("MAIN:devuser:20040506034302", new RevInfoKey[]{
                new RevInfoKey(new Path("test/changeset/file3.txt"), "1.2"),
        });

        assertChangesetContents("MAIN:devuser:20040506034413", new RevInfoKey[]{
                new RevInfoKey(new Path("test/changeset/file1.txt"), "1.5"),
                new RevInfoKey(new Path("test/changeset/file2.txt"), "1.2"),
                new RevInfoKey(new Path("test/changeset/file3.txt"), "1.3"),
        });

        assertChangesetContents("MAIN:devuser:20041116235525", new RevInfoKey[]{
                new RevInfoKey(new Path("test/branching/d.txt"), "1.1"),

        });
        assertChangesetContents("BRANCH_1:devuser:20041117000354", new RevInfoKey[]{
                new RevInfoKey(new Path("test/branching/d.txt"), "1.1.2.2"),

        });
        assertChangesetContents("BRANCH_1:devuser:20041116235525", new RevInfoKey[]{
                new RevInfoKey(new Path("test/branching/d.txt"), "1.1.2.1"),

        });

        // Runs only after all the lookups above, handing the internal revision cache to
        // RevCountChecker.
        RevCountChecker.checkRevCounts(engine.getInternalRevisionCache());
    }


    //------ UTILS

    private void assertChangesetContents(String csid, RevInfoKey[] expectedKeys) throws Exception {
        // Looks the changeset up by id and first confirms that the returned changeset reports that
        // same id.
        ChangeSet cs = engine.getRevisionCache().getChangeSet(csid);
        Assert.assertEquals(csid, cs.getId());
        // Together with the removals below, this count check makes the comparison a multiset
        // match. For example, when file1 1.5, file2 1.2 and file3 1.3 are expected, the three
        // found revisions must each remove one entry, which leaves the list empty.
        Assert.assertEquals(expectedKeys.length, cs.getRevisionInfosCount());

        ArrayList<RevInfoKey> expected = new ArrayList<RevInfoKey>(Arrays.asList(expectedKeys));
        for (FileRevision found : cs.getFileRevisions()) {
            assert expected.contains(found.getRevInfoKey());
            // remove drops only the first equal key, so a revision found twice cannot account for
            // two expected entries.
            expected.remove(found.getRevInfoKey());
        }

        // Any expected key that no found revision matched is still in the list here and fails the
        // test.
        Assert.assertTrue(expected.isEmpty());
    }
}
