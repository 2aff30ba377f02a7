/*
 * Integration tests run queries and revision-cache lookups against a prepared sanity repository
 * and compare the results with fixed expectations about its authors, tags, branches, dates,
 * comments and contents. Most tests call the inherited doQuery with an EyeQL string, then check
 * the result count and the expected path and revision pairs with the inherited assertion helpers.
 * The author tests read the revision cache directly. Two of them open a separate Subversion sanity
 * repository's engine instead of the inherited engine. The all-revisions test walks the whole
 * cache tree to build the expected set of revision ids, then checks three equivalent queries
 * against it.
 */
package com.atlassian.fisheye.it.cvsrep;

import com.evbevex.fisheye.DiffTestUtils;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.cvsrep.RepSanityTestBase;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.search.SearchResults;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * Every expected count and revision number below depends on the exact contents of the repository
 * returned by whichHandle, so changing that data means recomputing these expectations.
 */
public final class RepSanity1Test extends RepSanityTestBase {

    // Specifies which repository handle you want to use for these tests
    @Override
    protected RepositoryHandle whichHandle() throws Exception {
        // The inherited engine and the doQuery calls in these tests run against this repository,
        // while the Svn author tests fetch their own engine.
        return TestFishEyeInstances.getSanity1Repos();
    }

    /**
     * IMPORTANT:
     * ----------
     * If you add new information to the sanity repos, be sure to go
     * check these tests still run fine!
     * There's some basic sanity checking for you here, but make
     * sure the repo still works with all the features of Fisheye.
     */

    @Test
    public void testCheckDiffs() throws DbException {
        // @todo find some code to check diffs for svn files too
        DiffTestUtils.checkDiffs(engine.getPathMatcher(), engine.getRevisionCache());
    }

    /**
     * The comparison checks order as well as content, so the expected names are listed in the
     * exact order findAuthors must return them, which is alphabetical here.
     */
    @Test
    public void testFindAuthors() throws Exception {
        RevisionCache cache = engine.getRevisionCache();

        // Path.ROOT covers the whole repository, so every author of any revision is expected.
        List<String> authors = cache.findAuthors(Path.ROOT);

        assertListsEquals(new String[]{
                "alpha", "amber", "bert", "blah", "bruno",
                "cedar", "clyde", "cobalt", "delta", "falcon",
                "juniper", "lotus", "maple", "mosaic", "pebble", "saffron",
                "sienna", "sorrel", "test user", "topaz", "violet"
        }, authors);
    }

    @Test
    public void testFindAuthorsInDirectory() throws Exception {
        RevisionCache cache = engine.getRevisionCache();

        // Narrowing to a subdirectory should leave only the authors of revisions under that path,
        // which here is a single name.
        List<String> authors = cache.findAuthors(new Path("/test/test/t2"));

        assertListsEquals(new String[]{
                "maple"
        }, authors);
    }

    @Test
    public void testFindAuthorsInSvn() throws Exception {
        // This builds a fresh engine from the Subversion sanity repository rather than using the
        // inherited engine, so its author set is unrelated to the one above.
        RevisionCache cache = TestFishEyeInstances.getSanity1SvnRepo().acquireEngine().getRevisionCache();

        List<String> authors = cache.findAuthors(Path.ROOT);

        assertListsEquals(new String[]{
                "aspen", "cypress", "elm",
                "ginkgo", "larch", "spruce"
        }, authors);
    }

    @Test
    public void testFindAuthorsInSvnDirectory() throws Exception {
        RevisionCache cache = TestFishEyeInstances.getSanity1SvnRepo().acquireEngine().getRevisionCache();

        // The trailing slash is part of the path passed in, and the test expects a single author
        // beneath it.
        List<String> authors = cache.findAuthors(new Path("/test/"));

        assertListsEquals(new String[]{
                "spruce"
        }, authors);
    }

    /**
     * Wraps the expected array as a list so that Assert.assertEquals uses List equality, which
     * requires the same elements in the same order and the same length.
     */
    private static void assertListsEquals(String[] expected, List<String> list) {
        Assert.assertEquals(Arrays.asList(expected), list);
    }

    @Test
    public void testSimpleEyeQL() throws Exception {
        // Restricting "is head" to the yoyo branch leaves one head revision, 1.1.1.1.
        SearchResults results = doQuery("select revisions where path like /test/support/thread1308/readme and is head on yoyo");
        assertResultsSize(1, results);
        assertResultsContain("test/support/thread1308/readme", "1.1.1.1", results);

        results = doQuery("select revisions where path like /test/support/thread1308/readme and is head");
        assertResultsSize(3, results);
        assertResultsContain("test/support/thread1308/readme", "1.3", results);
        assertResultsContain("test/support/thread1308/readme", "1.1.1.1", results);
        assertResultsContain("test/support/thread1308/readme", "1.3.2.1", results);
    }

    @Test
    public void testSelectAllRevisions() throws Exception {
        // The expected ids come from a direct walk of the cache, independent of the query engine,
        // so the queries are checked against a second source.
        IntSet expectedResults = findAllRevisions();

        // All three query forms must select the same full set: a wildcard path, no condition, and
        // the root directory.
        assertMatchesAllRevisions("select revisions where path like *", expectedResults);
        assertMatchesAllRevisions("select revisions", expectedResults);
        assertMatchesAllRevisions("select revisions from dir /", expectedResults);
    }

    private void assertMatchesAllRevisions(String ql, IntSet expectedResults) throws Exception {
        SearchResults results = doQuery(ql);

        // The count is compared first, so extra or missing results fail here before the ids are
        // checked one by one.
        Assert.assertEquals(expectedResults.size(), results.size());

        // Each id the query returns must also appear in the walked set, so the query cannot return
        // a revision the walk did not find.
        SearchResults.RevisionResultsIterator iter = results.iterateRevisions(0);
        while (iter.hasNext()) {
            int foundId = iter.nextItemId();
            Assert.assertTrue(expectedResults.contains(foundId));
        }
    }

    /**
     * Starts the recursive walk at the root. The IntOpenHashSet keeps each revision id once, even
     * if the walk reaches it again.
     */
    private IntSet findAllRevisions() throws Exception {
        IntSet result = new IntOpenHashSet();
        findAllRevisions(Path.ROOT, result);
        return result;
    }

    /**
     * Depth-first: collects the revisions of every file in this directory, then recurses into each
     * subdirectory. A directory with no files and no subdirectories adds nothing and ends the
     * recursion.
     */
    private void findAllRevisions(Path path, IntSet result) throws Exception {
        RevisionCache cache = engine.getRevisionCache();
        // The cache is fetched again on each recursive call, and only the files directly in this
        // directory are listed; subdirectories come from listDirs below.
        Path[] files = cache.listFiles(path);

        for (Path file : files) {
            FileHistory hist = cache.getFileHistory(file);
            // getRevisions is iterated as untyped objects, so each element is cast to FileRevision
            // before its id is read.
            for (Object o : hist.getRevisions()) {
                FileRevision fi = (FileRevision) o;
                result.add(fi.getRevID());
            }
        }

        // Recursing after the files are handled means each level adds its own revisions before
        // moving down the tree.
        Path[] dirs = cache.listDirs(path);
        for (Path dir : dirs) {
            findAllRevisions(dir, result);
        }
    }

    @Test
    public void testNotNotQL() throws Exception {
        // These queries have no assertions. The test passes as long as parsing and running them
        // does not throw, including the triple "not not not" and the "or" form.
        doQuery("select revisions where not is head and not is dead");
        doQuery("select revisions where not is head and not not not is dead");
        doQuery("select revisions where not is head or not is dead");
    }

    @Test
    public void testCommentsEyeQL() throws Exception {
        // "matches" is a word match on the comment, and two revisions of this file have comments
        // that contain "more".
        SearchResults results = doQuery("select revisions where path like /test/CleanSweeper.java and comment matches 'more'");
        assertResultsSize(2, results);
        assertResultsContain("test/CleanSweeper.java", "1.6", results);
        assertResultsContain("test/CleanSweeper.java", "1.5", results);

        // The doubled backslash in the Java source puts a backslash followed by n into the query
        // text. Exact equality selects the single revision 1.9.
        results = doQuery("select revisions where path like /test/CleanSweeper.java and comment = 'NONE: remove printlns, new log4j cfg\\n'");
        assertResultsSize(1, results);
        assertResultsContain("test/CleanSweeper.java", "1.9", results);

        // "=~" is a regular-expression match, and the anchored pattern matches only the branch
        // revision 1.9.6.1.
        results = doQuery("select revisions where path like /test/CleanSweeper.java and comment =~ '^NONE.+queue'");
        assertResultsSize(1, results);
        assertResultsContain("test/CleanSweeper.java", "1.9.6.1", results);


        // Searching from dir test reaches files in subdirectories. The regex finds the 1.2
        // revision of each of the three branching files.
        results = doQuery("select revisions from dir test where comment =~ 'second revisions'");
        assertResultsSize(3, results);
        assertResultsContain("test/branching/a.txt", "1.2", results);
        assertResultsContain("test/branching/b.txt", "1.2", results);
        assertResultsContain("test/branching/c.txt", "1.2", results);

        // The word match finds the same three revisions as the regex above, so this query is
        // expected to give the same result.
        results = doQuery("select revisions from dir test where comment matches 'second revisions'");
        assertResultsSize(3, results);
        assertResultsContain("test/branching/a.txt", "1.2", results);
        assertResultsContain("test/branching/b.txt", "1.2", results);
        assertResultsContain("test/branching/c.txt", "1.2", results);
    }

    @Test
    public void testOnBranchEyeQL() throws Exception {

        // "on branch" counts the branch-point revisions as well as the branch's own commits. That
        // is 4 branch points (1.2 of a, b and c, and 1.1 of d) plus the 5 commits made on
        // BRANCH_1, for 9 in all.
        SearchResults results = doQuery("select revisions from dir /test/branching where on branch BRANCH_1");
        assertResultsSize(9, results);
        assertResultsContain("test/branching/a.txt", "1.2", results);
        assertResultsContain("test/branching/a.txt", "1.2.2.1", results);
        assertResultsContain("test/branching/b.txt", "1.2", results);
        assertResultsContain("test/branching/b.txt", "1.2.2.1", results);
        assertResultsContain("test/branching/c.txt", "1.2", results);
        assertResultsContain("test/branching/c.txt", "1.2.2.1", results);
        assertResultsContain("test/branching/d.txt", "1.1", results);
        assertResultsContain("test/branching/d.txt", "1.1.2.1", results);
        assertResultsContain("test/branching/d.txt", "1.1.2.2", results);

        // "modified on branch" drops the 4 branch-point revisions from the 9 above and keeps only
        // the 5 commits made on BRANCH_1.
        results = doQuery("select revisions from dir /test/branching where modified on branch BRANCH_1");
        assertResultsSize(5, results);
        assertResultsContain("test/branching/a.txt", "1.2.2.1", results);
        assertResultsContain("test/branching/b.txt", "1.2.2.1", results);
        assertResultsContain("test/branching/c.txt", "1.2.2.1", results);
        assertResultsContain("test/branching/d.txt", "1.1.2.1", results);
        assertResultsContain("test/branching/d.txt", "1.1.2.2", results);

        // Only c.txt's branch revision is a deletion on BRANCH_1.
        results = doQuery("select revisions from dir /test/branching where deleted on branch BRANCH_1");
        assertResultsSize(1, results);
        assertResultsContain("test/branching/c.txt", "1.2.2.1", results);


        // On MAIN, d.txt's trunk revision 1.1 is the deletion, which fits d.txt being added only
        // on the branch (see the added queries below).
        results = doQuery("select revisions from dir /test/branching where deleted on branch MAIN");
        assertResultsSize(1, results);
        assertResultsContain("test/branching/d.txt", "1.1", results);

        results = doQuery("select revisions from dir /test/branching where added on branch BRANCH_1");
        assertResultsSize(2, results);
        assertResultsContain("test/branching/d.txt", "1.1.2.1", results);
        assertResultsContain("test/branching/d.txt", "1.1.2.2", results);

        // "added on branch MAIN" returns both trunk revisions of a, b and c, 3 files × 2 revisions
        // = 6, while "is added" in testStateEyeQL returns only their 1.1 revisions.
        results = doQuery("select revisions from dir /test/branching where added on branch MAIN");
        assertResultsSize(6, results);
        assertResultsContain("test/branching/a.txt", "1.1", results);
        assertResultsContain("test/branching/a.txt", "1.2", results);
        assertResultsContain("test/branching/b.txt", "1.1", results);
        assertResultsContain("test/branching/b.txt", "1.2", results);
        assertResultsContain("test/branching/c.txt", "1.1", results);
        assertResultsContain("test/branching/c.txt", "1.2", results);

    }

    @Test
    public void testTaggedEyeQL() throws Exception {
        // The trailing space lets each condition be appended straight after the path filter.
        String qstart = "select revisions where path like test/CleanSweeper.java ";
        SearchResults results = doQuery(qstart + "and tagged build-114");

        assertResultsSize(1, results);
        assertResultsContain("test/CleanSweeper.java", "1.8", results);

        results = doQuery(qstart + "and tagged = build-114");

        assertResultsSize(1, results);
        assertResultsContain("test/CleanSweeper.java", "1.8", results);

        results = doQuery(qstart + "and tagged == build-114");

        assertResultsSize(1, results);
        assertResultsContain("test/CleanSweeper.java", "1.8", results);

        // The file has 11 revisions in all, and 1.8 carries build-114, so "!=" leaves the other
        // 10.
        results = doQuery(qstart + "and tagged != build-114");
        assertResultsSize(10, results);
        assertResultsContain("test/CleanSweeper.java", "1.1", results);
        assertResultsContain("test/CleanSweeper.java", "1.2", results);
        assertResultsContain("test/CleanSweeper.java", "1.3", results);
        assertResultsContain("test/CleanSweeper.java", "1.4", results);
        assertResultsContain("test/CleanSweeper.java", "1.5", results);
        assertResultsContain("test/CleanSweeper.java", "1.6", results);
        assertResultsContain("test/CleanSweeper.java", "1.7", results);
        assertResultsContain("test/CleanSweeper.java", "1.9", results);
        assertResultsContain("test/CleanSweeper.java", "1.9.6.2", results);
        assertResultsContain("test/CleanSweeper.java", "1.9.6.1", results);


        // Tag ordering splits the 11 revisions around 1.8: 7 before it, 1.8 itself, and 3 after
        // it. So ">" gives 3 and ">=" gives 4.
        results = doQuery(qstart + "and tagged > build-114");

        assertResultsSize(3, results);
        assertResultsContain("test/CleanSweeper.java", "1.9", results);
        assertResultsContain("test/CleanSweeper.java", "1.9.6.1", results);
        assertResultsContain("test/CleanSweeper.java", "1.9.6.2", results);


        results = doQuery(qstart + "and tagged >= build-114");

        assertResultsSize(4, results);
        assertResultsContain("test/CleanSweeper.java", "1.8", results);
        assertResultsContain("test/CleanSweeper.java", "1.9", results);
        assertResultsContain("test/CleanSweeper.java", "1.9.6.1", results);
        assertResultsContain("test/CleanSweeper.java", "1.9.6.2", results);

        // Following the same split, "<" gives the 7 revisions 1.1 to 1.7, and "<=" adds 1.8 to
        // make 8.
        results = doQuery(qstart + "and tagged < build-114");

        assertResultsSize(7, results);
        assertResultsContain("test/CleanSweeper.java", "1.7", results);
        assertResultsContain("test/CleanSweeper.java", "1.6", results);
        assertResultsContain("test/CleanSweeper.java", "1.5", results);
        assertResultsContain("test/CleanSweeper.java", "1.4", results);
        assertResultsContain("test/CleanSweeper.java", "1.3", results);
        assertResultsContain("test/CleanSweeper.java", "1.2", results);
        assertResultsContain("test/CleanSweeper.java", "1.1", results);

        results = doQuery(qstart + "and tagged <= build-114");
        assertResultsSize(8, results);
        assertResultsContain("test/CleanSweeper.java", "1.8", results);
        assertResultsContain("test/CleanSweeper.java", "1.7", results);
        assertResultsContain("test/CleanSweeper.java", "1.6", results);
        assertResultsContain("test/CleanSweeper.java", "1.5", results);
        assertResultsContain("test/CleanSweeper.java", "1.4", results);
        assertResultsContain("test/CleanSweeper.java", "1.3", results);
        assertResultsContain("test/CleanSweeper.java", "1.2", results);
        assertResultsContain("test/CleanSweeper.java", "1.1", results);

        // Parentheses exclude both endpoints. Nothing lies strictly between these two tags on this
        // file, so the result is empty.
        results = doQuery(qstart + "and between tags (build-114, build-115)");

        assertResultsSize(0, results);

        results = doQuery(qstart + "and between tags (build-114, build-122)");
        assertResultsSize(0, results);

        // A square bracket includes that endpoint. Including build-114 adds 1.8, and the open end
        // excludes the revision at build-122.
        results = doQuery(qstart + "and between tags [build-114, build-122)");
        assertResultsSize(1, results);
        assertResultsContain("test/CleanSweeper.java", "1.8", results);

        // Including only the upper endpoint gives 1.9, which shows that build-122 is on 1.9 for
        // this file.
        results = doQuery(qstart + "and between tags (build-114, build-122]");
        assertResultsSize(1, results);
        assertResultsContain("test/CleanSweeper.java", "1.9", results);

        // Including both endpoints combines the two previous results: 1.8 and 1.9.
        results = doQuery(qstart + "and between tags [build-114, build-122]");
        assertResultsSize(2, results);
        assertResultsContain("test/CleanSweeper.java", "1.8", results);
        assertResultsContain("test/CleanSweeper.java", "1.9", results);

    }

    @Test
    public void testStateEyeQL() throws Exception {
        SearchResults results = doQuery("select revisions from dir /test/branching where is added");
        assertResultsSize(4, results);
        assertResultsContain("test/branching/a.txt", "1.1", results);
        assertResultsContain("test/branching/b.txt", "1.1", results);
        assertResultsContain("test/branching/c.txt", "1.1", results);
        assertResultsContain("test/branching/d.txt", "1.1.2.1", results);

        // "is deleted" matches the dead revisions, one on the branch (c.txt) and one on the trunk
        // (d.txt).
        results = doQuery("select revisions from dir /test/branching where is deleted");
        assertResultsSize(2, results);
        assertResultsContain("test/branching/c.txt", "1.2.2.1", results);
        assertResultsContain("test/branching/d.txt", "1.1", results);

        // @todo test modified queries
    }

    @Test
    public void testDateEyeQL() throws Exception {

        String qlstart = "select revisions where path like /test/support/thread1308/readme and ";

        // The closed interval includes both endpoints and covers all 5 revisions of the readme.
        SearchResults results = doQuery("select revisions where path like /test/support/thread1308/readme and date in [2003-02-14T06:02:23Z, 2005-01-13T03:28:02Z]");
        assertResultsSize(5, results);
        assertResultsContain("test/support/thread1308/readme", "1.1", results);
        assertResultsContain("test/support/thread1308/readme", "1.2", results);
        assertResultsContain("test/support/thread1308/readme", "1.3", results);
        assertResultsContain("test/support/thread1308/readme", "1.1.1.1", results);
        assertResultsContain("test/support/thread1308/readme", "1.3.2.1", results);

        results = doQuery("select revisions where path like /test/support/thread1308/readme and date in (2003-02-14T06:02:23Z, 2005-01-13T03:28:02Z)");
        assertResultsSize(2, results);
        assertResultsContain("test/support/thread1308/readme", "1.2", results);
        assertResultsContain("test/support/thread1308/readme", "1.3", results);

        // Opening only the start removes the 2 revisions at the start instant: 5 − 2 = 3.
        results = doQuery("select revisions where path like /test/support/thread1308/readme and date in (2003-02-14T06:02:23Z, 2005-01-13T03:28:02Z]");
        assertResultsSize(3, results);
        assertResultsContain("test/support/thread1308/readme", "1.2", results);
        assertResultsContain("test/support/thread1308/readme", "1.3", results);
        assertResultsContain("test/support/thread1308/readme", "1.3.2.1", results);

        results = doQuery("select revisions where path like /test/support/thread1308/readme and date in [2003-02-14T06:02:23Z, 2005-01-13T03:28:02Z)");
        assertResultsSize(4, results);
        assertResultsContain("test/support/thread1308/readme", "1.1", results);
        assertResultsContain("test/support/thread1308/readme", "1.2", results);
        assertResultsContain("test/support/thread1308/readme", "1.3", results);
        assertResultsContain("test/support/thread1308/readme", "1.1.1.1", results);

        // Equality with the start instant confirms which 2 revisions share that timestamp.
        results = doQuery("select revisions where path like /test/support/thread1308/readme and date == 2003-02-14T06:02:23Z");
        assertResultsSize(2, results);
        assertResultsContain("test/support/thread1308/readme", "1.1", results);
        assertResultsContain("test/support/thread1308/readme", "1.1.1.1", results);

        results = doQuery("select revisions where path like /test/support/thread1308/readme and date == 2005-01-13T03:26:14Z");
        assertResultsSize(1, results);
        assertResultsContain("test/support/thread1308/readme", "1.2", results);

        // 1.2 is the only revision at this instant, so "!=" leaves the other 4 of the 5.
        results = doQuery("select revisions where path like /test/support/thread1308/readme and date != 2005-01-13T03:26:14Z");
        assertResultsSize(4, results);
        assertResultsContain("test/support/thread1308/readme", "1.1", results);
        assertResultsContain("test/support/thread1308/readme", "1.3", results);
        assertResultsContain("test/support/thread1308/readme", "1.1.1.1", results);
        assertResultsContain("test/support/thread1308/readme", "1.3.2.1", results);

        // Around 1.2's instant, 2 revisions come before it and 2 after it. The "<=" and ">=" forms
        // each add 1.2 back, for 3.
        results = doQuery("select revisions where path like /test/support/thread1308/readme and date < 2005-01-13T03:26:14Z");
        assertResultsSize(2, results);
        assertResultsContain("test/support/thread1308/readme", "1.1", results);
        assertResultsContain("test/support/thread1308/readme", "1.1.1.1", results);

        results = doQuery("select revisions where path like /test/support/thread1308/readme and date <= 2005-01-13T03:26:14Z");
        assertResultsSize(3, results);
        assertResultsContain("test/support/thread1308/readme", "1.1", results);
        assertResultsContain("test/support/thread1308/readme", "1.2", results);
        assertResultsContain("test/support/thread1308/readme", "1.1.1.1", results);


        results = doQuery("select revisions where path like /test/support/thread1308/readme and date > 2005-01-13T03:26:14Z");
        assertResultsSize(2, results);
        assertResultsContain("test/support/thread1308/readme", "1.3", results);
        assertResultsContain("test/support/thread1308/readme", "1.3.2.1", results);

        results = doQuery("select revisions where path like /test/support/thread1308/readme and date >= 2005-01-13T03:26:14Z");
        assertResultsSize(3, results);
        assertResultsContain("test/support/thread1308/readme", "1.2", results);
        assertResultsContain("test/support/thread1308/readme", "1.3", results);
        assertResultsContain("test/support/thread1308/readme", "1.3.2.1", results);

    }

    @Test
    public void testContentsEyeQL() throws Exception {
        String qlstart = "select revisions where ";
        // The content word appears only in revision 1.9 of this file.
        SearchResults results = doQuery("select revisions where path like /test/IdeaBuilder.java and content matches IdeaBuilder");
        assertResultsSize(1, results);
        assertResultsContain("test/IdeaBuilder.java", "1.9", results);

        // With no path filter, the whole repository still gives the same single hit, so no other
        // file or revision contains the word.
        results = doQuery("select revisions where content matches IdeaBuilder");
        assertResultsSize(1, results);
        assertResultsContain("test/IdeaBuilder.java", "1.9", results);

        // A word that appears nowhere must give an empty result, not an error.
        results = doQuery("select revisions where path like /test/IdeaBuilder.java and content matches notfoundatall");
        assertResultsSize(0, results);
    }
}
