/*
 * Checks which subdirectories the revision cache lists and which of them DirTreeCache reports as
 * empty of files under different wayback views. setUp pushes a Disposer thread instance, acquires
 * the engine and keeps its RevisionCache; tearDown pops the instance and stops the test instances.
 * assertSubdirs compares listDirs against an exact expected set. subtestEmptyDirs runs a
 * DirTreeCache calculation with a WaybackSpec, where null means the full view, and collects the
 * subdirectories the calculation context reports as empty.
 */
package com.atlassian.fisheye.reptest;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.util.DateHelper;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.web.WaybackSpec;
import com.evbevex.fisheye.web.dirtree.DirTreeCache;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class DirTreeCacheTest {
    private RepositoryEngine engine;
    private RevisionCache cache;

    @Before
    public void setUp() throws Exception {
        Disposer.pushThreadInstance();
        RepositoryHandle handle = TestFishEyeInstances.getSanity1Repos();
        engine = handle.acquireEngine();
        cache = engine.getRevisionCache();
    }

    @After
    public void tearDown() throws Exception {
        Disposer.popThreadInstance();
        TestFishEyeInstances.stop();
    }

    @Test     
    public void testSimple() throws Exception {
        // toPaths joins these names under test, and the size check in assertSubdirs makes this
        // list exact.
        assertSubdirs(new Path("test"), new String[]{"addremove", "branching", "changeset", "cvsnt1", "funny dir", "funny#dir",
            "kw", "longdir", "support", "test", "ws"});          

        // when run without wayback spec, it shouldn't find any empty dirs.
        subtestEmptyDirs(new Path("test"), null, new String[0]);        
    }

    /**
     * test combination of subdirs and ghost subdirs for emptiness
     */
    @Test      
    public void testEmpty() throws Exception {
        WaybackSpec wb;

        // The trailing commas in these array literals add no elements, so this list has four
        // entries.
        assertSubdirs(new Path("emptytests"), new String[]{"empty", "deletedfiles", "notempty", "empty_on_branch",});

        // full view
        subtestEmptyDirs(new Path("emptytests"), null, new String[]{"empty", "deletedfiles",});

        // view just the main trunk is the same as the full view        
        wb = new WaybackSpec();
        wb.setBranch("MAIN");
        subtestEmptyDirs(new Path("emptytests"), wb, new String[]{"empty", "deletedfiles",});

        // view just BRANCH_1
        wb = new WaybackSpec();
        wb.setBranch("BRANCH_1");
        // Viewing BRANCH_1 reports all four subdirectories as empty, including notempty and
        // empty_on_branch, which do hold files in the full view.
        subtestEmptyDirs(new Path("emptytests"), wb, new String[]{"empty", "deletedfiles", "notempty", "empty_on_branch",});


        // view just one author's work
        wb = new WaybackSpec();
        wb.setAuthor("jdoe");
        subtestEmptyDirs(new Path("emptytests"), wb, new String[]{"empty", "deletedfiles",});

        // 2004-11-16T23:48:47
        wb = new WaybackSpec();
        wb.setDateStr("2004-11-16T23:48:47");
        // The view is set both as a string and as a time value, and at that moment only the same
        // two directories as in the full view are empty.
        wb.setDate(DateHelper.componentsToTime(2004, 11, 16, 23, 48, 47)); // 20041116
        subtestEmptyDirs(new Path("emptytests"), wb, new String[]{"empty", "deletedfiles",});

        // tag view
        wb = new WaybackSpec();
        wb.setTag("BP_1");
        // The tag view adds notempty to the empty set but not empty_on_branch.
        subtestEmptyDirs(new Path("emptytests"), wb, new String[]{"empty", "deletedfiles", "notempty",});
    }

    private void assertSubdirs(Path p, String[] expectedDirStrings) throws Exception {
        Path[] expectedDirs = toPaths(p, expectedDirStrings);
        List<Path> subdirs = Arrays.asList(cache.listDirs(p));
        for (Path expectedDir : expectedDirs) {
            Assert.assertTrue(expectedDir.toString(), subdirs.contains(expectedDir));
        }
        // Checking the size after the containment loop makes the match exact, given that the
        // expected names are distinct.
        Assert.assertEquals(expectedDirs.length, subdirs.size());
    }

    private Path[] toPaths(Path prefix, String[] expectedDirStrings) {
        Path[] result = new Path[expectedDirStrings.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new Path(prefix, expectedDirStrings[i]);
        }
        return result;
    }

    private void subtestEmptyDirs(Path p, WaybackSpec wb, String[] expectedEmptyStrings) throws DbException {
        Path[] expectedEmpty = toPaths(p, expectedEmptyStrings);
        // A new DirTreeCache is built for each call, so each view is computed on its own instance.
        DirTreeCache dcache = new DirTreeCache(engine);
        final List<Path> emptyDirs = new LinkedList<Path>();
        // Subdirectories are listed once from the revision cache without the wayback view; only
        // the emptiness test inside the visitor applies it.
        final Path[] subdirs = cache.listDirs(p);
        dcache.calculateWith(wb, new DirTreeCache.Visitor() {
            public void visit(DirTreeCache.Context calc) throws DbException {
                for (Path subdir : subdirs) {
                    if (calc.isEmptyOfFiles(subdir)) {
                        emptyDirs.add(subdir);
                    }
                }
            }
        });

        for (int i = 0; i < expectedEmpty.length; i++) {
            Path path = expectedEmpty[i];
            Assert.assertTrue(path.toString() + " should be in " + emptyDirs, emptyDirs.contains(path));
        }
        Assert.assertEquals(expectedEmpty.length, emptyDirs.size());
    }

}
