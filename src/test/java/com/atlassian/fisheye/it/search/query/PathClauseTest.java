/*
 * Checks which file paths the EyeQL path = and path like conditions select in the sanity
 * repository, using the base class's doQuery against the handle chosen by whichHandle. setUp
 * pushes a Disposer thread instance after the base setup. tearDown pops it inside try, so the base
 * teardown still runs if the pop throws. assertFilesFound requires the set of returned paths to
 * equal the expected set exactly.
 */
package com.atlassian.fisheye.it.search.query;

import com.evbevex.fisheye.cvsrep.RepSanityTestBase;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.search.SearchResults;
import com.evbevex.fisheye.util.Disposer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class PathClauseTest extends RepSanityTestBase {

    @Override
    protected RepositoryHandle whichHandle() throws Exception {
        return TestFishEyeInstances.getSanity1Repos();
    }

    @Override
    @Before
    public void setUp() throws Exception {
        super.setUp();
        Disposer.pushThreadInstance();
    }

    @Override
    @After
    public void tearDown() throws Exception {
        try {
            Disposer.popThreadInstance();
        } finally {
            super.tearDown();
        }
    }

    /**
     * A bare file name with = matches nothing, while a full repository-relative path matches just
     * that file.
     */
    @Test
    public void testPathEquals() throws Exception {
        // notice that path = a.txt is meaningless
        assertFilesFound("select revisions where path = a.txt");
        assertFilesFound("select revisions where path = test/a.txt",
                "test/a.txt");
        assertFilesFound("select revisions where path = test/test/t2/a.txt",
                "test/test/t2/a.txt");
    }

    @Test
    public void testPathLike() throws Exception {
        assertFilesFound("select revisions where path like a.txt",
                "emptytests/notempty/a.txt", "test/a.txt", "test/branching/a.txt", "test/test/t2/a.txt");
        assertFilesFound("select revisions where path like a*.txt",
                "emptytests/notempty/a.txt", "test/a.txt", "test/branching/a.txt", "test/test/t2/a.txt");
        assertFilesFound("select revisions where path like test/**/a.txt",
                "test/a.txt", "test/branching/a.txt", "test/test/t2/a.txt");
        assertFilesFound("select revisions where path like *test*/**/a.txt",
                "emptytests/notempty/a.txt", "test/a.txt", "test/branching/a.txt", "test/test/t2/a.txt");
    }

    /**
     * Each returned revision's path must be one of the expected paths, with its revision key as
     * the failure message, and each expected path must be seen at least once. Several revisions of
     * one file are allowed, and with no paths given, any result fails.
     */
    private void assertFilesFound(String q, String ... paths) throws Exception {
        SearchResults q1 = doQuery(q);

        Set<String> expected = new HashSet<String>(Arrays.asList(paths));
        Set<String> notfound = new HashSet<String>(expected);

        SearchResults.RevisionResultsIterator i = q1.iterateRevisions(0);
        while(i.hasNext()) {
            FileRevision f = i.nextItem();
            String msg = f.getRevInfoKey().toString();
            String path = f.getPath().getPath();
            // if this assertion fails - it means that we get results that we didnt expect
            Assert.assertTrue(msg, expected.contains(path));

            // remove it from our expected values
            notfound.remove(path);
        }
        // are there any values that we didn't get a fileRevision back for?
        Assert.assertTrue(notfound.isEmpty());

    }
}
