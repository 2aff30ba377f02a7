/*
 * Runs file path, diff and content searches against the index built from search.dump. Each search
 * is limited to the test harness's mock repository handle. Only the file path searcher needs
 * wiring: a mocked RepositoryManager and the engine's cross-repository Lucene index. The diff and
 * content searchers are built with no arguments. The counts show that content search covers only
 * the latest file state, while diff search also finds text from earlier revisions.
 */
package com.evbevex.fisheye.svn;

import com.atlassian.fecru.search.common.api.SearchResults;
import com.atlassian.fecru.search.common.api.SearchScope;
import com.atlassian.fecru.search.content.ContentResult;
import com.atlassian.fecru.search.content.ContentSearcher;
import com.atlassian.fecru.search.diffs.DiffResult;
import com.atlassian.fecru.search.diffs.DiffSearcher;
import com.atlassian.fecru.search.filepaths.FilePathSearcher;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;

import java.util.Collections;
import java.util.Iterator;

import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;

public class SvnQuicksearchTest extends SvnTestBase {

    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/search.dump";
    }

    @Test
    public void testFilePathSearcher() throws Exception {
        // The mock returns an empty handle map, so the searcher's only repository comes from the
        // scope passed to each search.
        RepositoryManager repositoryManager = Mockito.mock(RepositoryManager.class);
        Mockito.when(repositoryManager.getHandleMap()).thenReturn(Collections.<String, RepositoryHandle>emptyMap());
        RepositoryEngine engine = getEngine();
        FilePathSearcher searcher = new FilePathSearcher(repositoryManager, engine.getCrossRepLuceneIndex());

        SearchScope scope = SearchScope.builder().withRepositories(getTestHarness().createMockRepoHandle()).build();
        // Each of these names matches exactly one path, while "file1" matches none.
        Assert.assertEquals(1L, searcher.search("test.txt", scope).getTotalCount());
        Assert.assertEquals(1L, searcher.search("branches", scope).getTotalCount());
        Assert.assertEquals(1L, searcher.search("tags", scope).getTotalCount());
        Assert.assertEquals(0L, searcher.search("file1", scope).getTotalCount());
    }

    @Test
    public void testDiffTextSearcher() throws Exception {
        DiffSearcher searcher = new DiffSearcher();

        SearchScope scope = SearchScope.builder().withRepositories(getTestHarness().createMockRepoHandle()).build();
        // "initial" was added in one revision and removed in a later one, giving two diff hits.
        SearchResults<DiffResult> diffResults = searcher.search("initial", scope);
        Assert.assertEquals(2L, diffResults.getTotalCount());
        Iterator<DiffResult> it = diffResults.iterator();
        // These checks assume the hit with the added text is returned before the hit with the
        // removed text.
        Assert.assertTrue(it.next().getFiles().get(0).getHighlightedAddedText().contains("initial"));
        Assert.assertTrue(it.next().getFiles().get(0).getHighlightedRemovedText().contains("initial"));
    }

    @Test
    public void testContentSearcher() throws Exception {
        ContentSearcher searcher = new ContentSearcher();

        SearchScope scope = SearchScope.builder().withRepositories(getTestHarness().createMockRepoHandle()).build();
        // this does not exist in the latest version (but was in the original svn commit).  max rev indexed should be latest revision
        SearchResults<ContentResult> contentResults = searcher.search("initial", scope);
        Assert.assertEquals(0L, contentResults.getTotalCount());

        // Unlike "initial", "another" is still in the latest content, so it gives one hit, and the
        // highlighted snippet contains the term.
        contentResults = searcher.search("another", scope);
        Assert.assertEquals(1L, contentResults.getTotalCount());
        Assert.assertTrue(contentResults.iterator().next().getHighlightedContent().contains("another"));
    }
}
