/*
 * Tests MultiIndexRepositorySearcher through a subclass that swaps in a fixed term query and
 * records the arguments handed to buildSearchResults instead of building results. Each repository
 * handle is mocked to yield an engine, then a Lucene connection, then a reader over an in-memory
 * index holding one matching document. The tests check the empty-scope result, the reader the
 * searcher assembles, count-only totals, that leaked readers end with a reference count of zero,
 * the maximum-result calculation, and document-to-repository lookup.
 */
package com.atlassian.fecru.search.common.lucene;

import com.atlassian.fecru.search.LuceneTestUtils;
import com.atlassian.fecru.search.common.api.SearchResult;
import com.atlassian.fecru.search.common.api.SearchResults;
import com.atlassian.fecru.search.common.api.SearchScope;
import com.atlassian.fecru.search.common.api.SearchType;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.lucene.LuceneConnection.IndexConfig;
import com.evbevex.fisheye.lucene.LuceneIndexes;
import com.evbevex.fisheye.lucene.searcher.MultiRepositoryIndexReader;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.Matchers.equalTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public final class MultiIndexRepositorySearcherRepositorySearcherTest
{
    /**
     * Mock chain used by the tests: handle to engine (stubbed in setUp), engine to connection,
     * connection to reader (stubbed per test).
     */
    private final RepositoryHandle repositoryHandle = mock(RepositoryHandle.class);
    private final RepositoryEngine repositoryEngine = mock(RepositoryEngine.class);

    private final LuceneConnection luceneConnection = mock(LuceneConnection.class);

    /**
     * One document whose field "field" holds "data", which is exactly the term generateQuery
     * searches for, so every search here hits it once whatever the user text is.
     */
    private static final String[][] DOCS =
            {
                    { "field", "data" }
            };

    @Before
    public void setUp() throws Exception
    {
        when(repositoryHandle.acquireEngine()).thenReturn(repositoryEngine);
    }

    @Test
    public void testSearchNoRepositories() throws Exception
    {
        MultiIndexRepositorySearcher<?> repositorySearcher = new TestableRepositorySearcher();

        // A scope with no repositories must still give an empty result rather than null, with a
        // zero total and nothing to iterate.
        SearchResults<?> results = repositorySearcher.search("text",
                SearchScope.builder().withRepositories().build());
        assertEquals(0, results.getTotalCount());
        assertFalse(results.iterator().hasNext());
    }

    @Test
    public void testSearch() throws Exception
    {
        Directory indexDir = new RAMDirectory();
        LuceneTestUtils.writeDocuments(indexDir, DOCS, false, false, false);
        IndexReader reader = IndexReader.open(indexDir);

        TestableRepositorySearcher repositorySearcher = new TestableRepositorySearcher();
        SearchScope scope = SearchScope.builder().withRepositories(repositoryHandle).build();

        when(repositoryEngine.getIndexConnection()).thenReturn(luceneConnection);
        // Any index config returns the same reader, so the index named in the constructor does not
        // affect which reader is used.
        when(luceneConnection.leakIndexReader((IndexConfig)any())).thenReturn(reader);

        repositorySearcher.search("text", scope);
        // The stub returns null, so this test checks the values the stub captured rather than a
        // return value.
        assertEquals(scope, repositorySearcher.scope);

        MultiRepositoryIndexReader multiReader = (MultiRepositoryIndexReader) repositorySearcher.multiSearcher.getIndexReader();
        // One repository in scope gives exactly one sub-reader in the combined reader.
        assertEquals(1, multiReader.getSequentialSubReaders().length);
        assertEquals(repositoryEngine, multiReader.getRepositoryEngineForDoc(1));
        assertNotNull(repositorySearcher.query);
        // One hit matches the single document in DOCS.
        assertEquals(1, repositorySearcher.hits.totalHits);
        assertEquals(1, repositorySearcher.hits.scoreDocs.length);

        // Once the search is over, the combined reader's reference count must be back to zero, so
        // it holds no readers open.
        assertThat(multiReader.getRefCount(), equalTo(0));
    }

    @Test
    public void testCount() throws Exception
    {
        Directory indexDir = new RAMDirectory();
        LuceneTestUtils.writeDocuments(indexDir, DOCS, false, false, false);
        IndexReader reader = IndexReader.open(indexDir);

        TestableRepositorySearcher repositorySearcher = new TestableRepositorySearcher();
        SearchScope scope = SearchScope.builder().withCountOnly(true).withRepositories(repositoryHandle).build();

        when(repositoryEngine.getIndexConnection()).thenReturn(luceneConnection);
        when(luceneConnection.leakIndexReader((IndexConfig)any())).thenReturn(reader);

        // The stub's buildSearchResults returns null, so a non-null result here shows the
        // count-only path builds its own result and leaves the stub unused.
        SearchResults<?> results = repositorySearcher.search("text", scope);
        assertEquals(1, results.getTotalCount());
        assertEquals(false, results.iterator().hasNext());

        // The reader leaked from the connection must also be released by the count-only search.
        assertThat(reader.getRefCount(), equalTo(0));
    }

    @Test
    public void testDefaultMaxResult() throws Exception
    {
        SearchScope scope = SearchScope.builder().withTo(20).build();
        MultiIndexRepositorySearcher<?> repositorySearcher = new TestableRepositorySearcher();
        // With no start given, a "to" of 20 gives a limit of 20 results.
        assertEquals(20, repositorySearcher.getMaxResults(scope));
    }


    @Test
    public void testGetRepository() throws Exception
    {
        Directory indexDir = new RAMDirectory();

        // Need a searcher, just doesn't matter what's in it
        LuceneTestUtils.writeDocuments(indexDir, new String[0][], false, false, false);

        // A local mock that hides the field, so the assertion can only pass through the stubbed
        // reader lookup.
        RepositoryEngine repositoryEngine = mock(RepositoryEngine.class);

        IndexSearcher multiSearcher = mock(IndexSearcher.class);
        MultiRepositoryIndexReader mockMultiReader = mock(MultiRepositoryIndexReader.class);

        when(multiSearcher.getIndexReader()).thenReturn(mockMultiReader);
        when(mockMultiReader.getRepositoryEngineForDoc(0)).thenReturn(repositoryEngine);

        MultiIndexRepositorySearcher<?> repositorySearcher = new TestableRepositorySearcher();

        // getRepositoryForDocument has to reach the engine through the searcher's index reader,
        // cast to MultiRepositoryIndexReader, and ask it about document 0.
        assertEquals(repositoryEngine, repositorySearcher.getRepositoryForDocument(0, multiSearcher));
    }

    /**
     * Captures what the base class passes to buildSearchResults so the tests can inspect the hits,
     * scope, combined searcher and query.
     */
    private static class TestableRepositorySearcher extends MultiIndexRepositorySearcher<SearchResult>
    {
        private TopDocs hits;
        private SearchScope scope;
        private IndexSearcher multiSearcher;
        private Query query;

        private TestableRepositorySearcher()
        {
            super(SearchType.FILE_PATHS, LuceneIndexes.CONTENT);
        }

        protected Query generateQuery(String userQuery, IndexSearcher searcher, SearchScope scope)
        {
            // Ignores the user text and scope, and always matches the single document in DOCS.
            return new TermQuery(new Term("field", "data"));
        }

        protected SearchResults<SearchResult> buildSearchResults(TopDocs hits, SearchScope scope, IndexSearcher multiSearcher,
                                                                 String queryText, Query query)
        {
            this.hits = hits;
            this.scope = scope;
            this.multiSearcher = multiSearcher;
            this.query = query;
            // Returns null on purpose; callers that get this result back must not dereference it.
            return null;
        }
    }
}
