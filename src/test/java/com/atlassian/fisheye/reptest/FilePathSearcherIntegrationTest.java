/*
 * Checks that FilePathSearcher, built over the repository manager and the engine's
 * cross-repository Lucene index, finds files and directories in the sanity repository. It should
 * find them by partial names, lower-case names or camel-case abbreviations, and report the
 * branches holding each hit's head revisions. checkSearch limits a search to as many results as
 * expected and requires the returned paths to match the expected ones exactly. checkBranches
 * requires one head revision per expected branch.
 */
package com.atlassian.fisheye.reptest;

import com.atlassian.fecru.search.common.api.SearchResults;
import com.atlassian.fecru.search.common.api.SearchScope;
import com.atlassian.fecru.search.filepaths.FilePathResult;
import com.atlassian.fecru.search.filepaths.FilePathSearcher;
import com.evbevex.fisheye.cvsrep.RepSanityTestBase;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public final class FilePathSearcherIntegrationTest extends RepSanityTestBase {

    @Test
    public void testFilePathSearchSimple() {
        final FilePathSearcher searcher = new FilePathSearcher(repositoryManager, engine.getCrossRepLuceneIndex());
        checkSearch(searcher, "Clean", "test/CleanSweeper.java");
        checkSearch(searcher, "CleanSweeper.java", "test/CleanSweeper.java");
        checkSearch(searcher, "cleansweeper.java", "test/CleanSweeper.java");
        checkSearch(searcher, "cleansweeper", "test/CleanSweeper.java");
        checkSearch(searcher, "CleanSweeper", "test/CleanSweeper.java");
        // Abbreviations built from the leading letters of each camel-case word, such as CleSwe
        // here and CS below, are expected to match.
        checkSearch(searcher, "CleSwe", "test/CleanSweeper.java");
        checkSearch(searcher, "CS", "test/CleanSweeper.java", "test/ws/CLISetup.vdproj");
        // A file-name query expects every path ending in file.txt in any directory, including
        // names with spaces, # and $.
        checkSearch(searcher, "file.txt", "test/longdir/dir1/the/quick/brown/fox/jumps/over/the/lazy/dog/too/many/cooks/spoil/the/broth/blah/foo/bar/file.txt", "test/addremove/file.txt", "test/funny#dir/file.txt", "test/funny file.txt", "test/funny#file.txt", "test/kw/strange$file.txt");
        // Directories are found too, as the kw directory shows.
        checkSearch(searcher, "kw", "test/kw");
    }

    @Test
    public void testBranches() {
        FilePathSearcher searcher = new FilePathSearcher(repositoryManager, engine.getCrossRepLuceneIndex());
        // withTo(1) limits the results to one, and withRepositories restricts the search to this
        // test's repository handle.
        SearchResults results = searcher.search("Clean", SearchScope.builder().
            withTo(1).withRepositories(handle).build());
        Assert.assertTrue("Search for Clean should hit test/CleanSweeper.java", results.getTotalCount() == 1);
        FilePathResult result = (FilePathResult)results.iterator().next();
        checkBranches(result, "MAIN", "PROD_136");

        results = searcher.search("test.text", SearchScope.builder().
            withTo(1).withRepositories(handle).build());
        Assert.assertTrue("Search for test.text should hit test/test.text", results.getTotalCount() == 1);
        result = (FilePathResult)results.iterator().next();
        checkBranches(result, "MAIN", "BRANCH2", "yoyo");
    }

    private void checkBranches(FilePathResult result, String ... expectedBranches) {
        // Comparing the count first and then each name makes the branch set exact when the
        // expected names are distinct.
        List<FileRevision> latestBranches = result.getHeadRevisions();
        Assert.assertTrue("Expected " + expectedBranches.length + " branches for " + result.getLogicalPath(),
            latestBranches.size() == expectedBranches.length);
        List<String> resultBranches = new ArrayList<String>();
        for (FileRevision rev : latestBranches)
        {
            resultBranches.add(rev.getBranch());
        }
        for (String branch: expectedBranches)
        {
            Assert.assertTrue("expected " + branch + " in branch list for " + result.getLogicalPath(),
                resultBranches.contains(branch));
        }
    }

    @Override
    protected RepositoryHandle whichHandle() throws Exception {
        return TestFishEyeInstances.getSanity1Repos(false);
    }

    private void checkSearch(FilePathSearcher searcher, String q, String ... expected) {
        SearchResults<FilePathResult> results = searcher.search(
            q, SearchScope.builder().withTo(expected.length).withRepositories(handle).build());
        final List<String> expectedAsList = new ArrayList<String>(Arrays.asList(expected));
        for (FilePathResult result: results) {
            String logicalPath = result.getLogicalPath();
            Assert.assertTrue("for query \"" + q + "\" got " + logicalPath +
                " but was expecting one of " + expectedAsList,
                expectedAsList.contains(logicalPath));
            // Removing each matched path makes a repeated result fail on its second occurrence.
            expectedAsList.remove(logicalPath);
        }
        Assert.assertTrue("results missing: " + expectedAsList  + ", was searching for: " + q, expectedAsList.isEmpty());
    }
}
