/*
 * Tests CommitterSearcher against a RAM index of 25 author documents, each with a randomly
 * suffixed name in repository "repoName". setUp builds a scope over the base test case's
 * repository handle, mocks a RepositoryManager whose handle map has only that repository name, and
 * overrides getIndexReader so the searcher reads the test directory. The tests then check result
 * building, the searcher's type and index, the query's fields, and an empty-query search.
 */
package com.atlassian.fecru.search.users;

import com.atlassian.fecru.search.common.api.SearchResults;
import com.atlassian.fecru.search.common.api.SearchScope;
import com.atlassian.fecru.search.common.api.SearchType;
import com.atlassian.fecru.search.common.lucene.CrossRepoSearcherState;
import com.atlassian.fecru.search.common.lucene.FishEyeQuickSearcherTestCase;
import com.atlassian.fecru.search.index.service.DocInfoManager;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.crossrepo.AuthorDocInfo;
import com.evbevex.fisheye.lucene.CrossRepLuceneIndex;
import com.evbevex.fisheye.lucene.CrossRepLuceneIndexes;
import com.evbevex.fisheye.lucene.searcher.PayloadIndexSearcher;
import com.evbevex.fisheye.lucene.writer.DefaultIndexWriterFactory;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

public class CommitterSearcherTest extends FishEyeQuickSearcherTestCase
{
    /**
     * The trailing space separates the prefix from the random number, so every indexed name starts
     * with "committer ".
     */
    private static final String COMMITTER = "committer ";
    private TestCommitterSearcher searcher;
    private SearchScope searchScope;

    @Override
    @Before
    public void setUp() throws Exception
    {
        super.setUp();
        // The scope covers the repository handle inherited from the base test case.
        searchScope = SearchScope.builder()
                .withTo(100)
                .withRepositories(repositoryHandle)
                .build();
        final RepositoryManager repositoryManager = Mockito.mock(RepositoryManager.class);
        // One entry with a null handle; its key matches the repository written into every
        // AuthorDocInfo.
        final Map<String, RepositoryHandle> allRepos = new HashMap<String, RepositoryHandle>()
        {{
                put("repoName", null);
            }};
        Mockito.when(repositoryManager.getHandleMap()).thenReturn(allRepos);
        searcher = new TestCommitterSearcher(repositoryManager, null)
        {
            @Override
            protected IndexReader getIndexReader()
            {
                try
                {
                    // Opens the same indexRamDir that createDocuments fills, so the searcher sees
                    // all 25 committers.
                    return IndexReader.open(indexRamDir);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    // The override declares no checked exceptions, so an IO failure is turned into
                    // an AssertionError.
                    throw new AssertionError("Failed to obtain indexReader: " + e.getMessage());
                }
            }
        };
    }

    @Override
    protected void createDocuments() throws IOException
    {
        // KeywordAnalyzer indexes each field value as one token.
        IndexWriter writer = new DefaultIndexWriterFactory().create(indexRamDir, new KeywordAnalyzer(), true);
        DocInfoManager<AuthorDocInfo> dao = new DocInfoManager<AuthorDocInfo>(writer, null);
        // Exactly 25 documents, the count every test below checks against.
        for (int i = 0; i < 25; i++)
        {
            addCommitter(dao, COMMITTER + random.nextInt());
        }
        // Closing commits the writer, so readers opened later see the documents.
        writer.close();
    }

    private void addCommitter(DocInfoManager<AuthorDocInfo> dao, String author) throws IOException
    {
        dao.addDoc(new AuthorDocInfo(author, "repoName"));

    }

    @Test
    public void testBuildSearchResults() throws Exception
    {
        final PayloadIndexSearcher<CrossRepoSearcherState> payloadIndexSearcher = searcher.getSearcher(searchScope);
        // The third argument, the scope, is passed as null here.
        final Query query = searcher.generateQuery("committer", payloadIndexSearcher,null);
        SearchResults<CommitterSearchResult> results = searcher
                .buildSearchResults(topDocs, searchScope, payloadIndexSearcher, "committer", query);
        // Every document's author starts with "committer", so all 25 are expected.
        Assert.assertEquals(25, results.getTotalCount());
        int i = 0;
        for (CommitterSearchResult result : results)
        {
            Assert.assertEquals("repoName", result.getRepository());
            Assert.assertTrue(result.getAuthorName().startsWith(COMMITTER));
            Assert.assertNotNull(result.getHighlightedName());
            i++;
        }
        // Confirms the iterator yields as many results as getTotalCount reports.
        Assert.assertEquals(25, i);
    }

    @Test
    public void testProperties() throws Exception
    {
        Assert.assertEquals(SearchType.COMMITTERS, searcher.getType());
        Assert.assertEquals(CrossRepLuceneIndexes.METADATA, searcher.getIndex());
    }

    @Test
    public void testQuery() throws Exception
    {
        final PayloadIndexSearcher<CrossRepoSearcherState> payloadIndexSearcher = searcher.getSearcher(searchScope);
        final Query query = searcher.generateQuery("test",  payloadIndexSearcher,null);

        final Set<Term> terms = new HashSet<>();
        query.extractTerms(terms);

        // The generated query must constrain both the author field and the doctype field.
        Assert.assertThat(Iterables.transform(terms, Term::field), Matchers.hasItems("author", "doctype"));
    }

    @Test
    public void testEmptyQuery() throws Exception
    {
        // An empty user query still returns all 25 committers.
        final SearchResults<CommitterSearchResult> results =  searcher.search("", searchScope);
        Assert.assertThat(results.getTotalCount(), Matchers.equalTo(25));
    }

    /**
     * Overriding the two protected methods in this package lets the test methods above call them
     * directly.
     */
    private static class TestCommitterSearcher extends CommitterSearcher
    {
        private TestCommitterSearcher(RepositoryManager repositoryManager, CrossRepLuceneIndex crossRepLuceneIndex)
        {
            super(repositoryManager, crossRepLuceneIndex);
        }

        @Override
        protected PayloadIndexSearcher<CrossRepoSearcherState> getSearcher(final SearchScope scope)
                throws IOException
        {
            return super.getSearcher(scope);
        }

        @Override
        protected Query generateQuery(String userQuery, PayloadIndexSearcher<CrossRepoSearcherState> searcher, SearchScope scope)
        {
            return super.generateQuery(userQuery, searcher, scope);
        }
    }
}
