/*
 * Tests for DiffSearcher, run against an in-memory Lucene index of diff documents. createDocuments
 * writes 24 diffs whose added text contains " added line ", five of them backdated, plus one extra
 * diff that does not contain that phrase. testBuildSearchResults drives generateQuery and
 * buildSearchResults over the base class's topDocs and multiSearcher. The search tests go through
 * makeSearcher, whose openReader override reads indexRamDir with a mocked SVN engine. The extra
 * diff is why phrase searches count 24 while the empty search counts 25.
 */
package com.atlassian.fecru.search.diffs;

import com.atlassian.fecru.search.common.api.QuickSearchTimeBucket;
import com.atlassian.fecru.search.common.api.SearchResult;
import com.atlassian.fecru.search.common.api.SearchResults;
import com.atlassian.fecru.search.common.api.SearchScope;
import com.atlassian.fecru.search.common.api.SearchType;
import com.atlassian.fecru.search.common.lucene.FishEyeQuickSearcherTestCase;
import com.atlassian.fecru.search.index.model.DiffDocInfo;
import com.atlassian.fecru.search.index.service.DocInfoManager;
import com.atlassian.fecru.search.index.service.TestDocInfoManager;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.ScmType;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.lucene.LuceneIndexes;
import com.evbevex.fisheye.lucene.writer.DefaultIndexWriterFactory;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;

import java.io.IOException;
import java.io.StringReader;
import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.joda.time.DateTime;
import org.junit.Test;

import static org.hamcrest.Matchers.equalTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class DiffSearcherTest extends FishEyeQuickSearcherTestCase
{
    private static final String ADDED_TEXT = " added line ";
    private static final String REMOVED_TEXT = "removed line ";
    private static final String FILE = "file";
    /**
     * Set once in the constructor, so every document in one test instance shares the same
     * reference time.
     */
    private final DateTime now;

    public DiffSearcherTest()
    {
        super();
        now = new DateTime();
    }

    @Override
    protected void createDocuments() throws IOException
    {
        // The writer goes straight to indexRamDir with Lucene's KeywordAnalyzer, which turns its
        // whole input into one token.
        IndexWriter writer = new DefaultIndexWriterFactory().create(indexRamDir, new KeywordAnalyzer(), true);
        TestDocInfoManager<DiffDocInfo> dao = new TestDocInfoManager<>(writer, null);
        // Indexes 0 to 4 are backdated by 6 hours, 3 days, 14 days, 6 months and 2 years; the
        // remaining 19 are stamped now.
        for (int i = 0; i < 24; i++)
        {
            int csid = random.nextInt();
            DateTime time;
            switch (i)
            {
                case 0 :
                    time = now.minusHours(6);
                    break;
                case 1 :
                    time = now.minusDays(3);
                    break;
                case 2:
                    time = now.minusDays(14);
                    break;
                case 3 :
                    time = now.minusMonths(6);
                    break;
                case 4:
                    time = now.minusYears(2);
                    break;
                default:
                    time = now;
            }
            // Each diff gets a path, added text and removed text suffixed with its random
            // changeset id, and the loop index as its revision.
            addDiff(dao, csid, FILE + csid, ADDED_TEXT + csid, REMOVED_TEXT + csid, i, time);
        }
        // A 25th diff with changeset 1 and revision 123, whose added text "nope" lacks the
        // searched phrase and whose removed text is empty. It counts only toward searches that
        // match everything.
        addDiff(dao, 1, FILE + "not_the_file_youre_looking_for", "nope", "", 123, now);
        // Closing the IndexWriter commits the added documents, so readers opened later on
        // indexRamDir can see them.
        writer.close();
    }

    private void addDiff(DocInfoManager<DiffDocInfo> writer, int csid, String file, String addedText, String removedText, int revid, DateTime timestamp) throws IOException
    {
        // Added and removed text go in as separate readers, and the timestamp is stored as epoch
        // milliseconds.
        DiffDocInfo doc = new DiffDocInfo(new StringReader(addedText), new StringReader(removedText), new Path(file), Integer.toString(csid), revid, timestamp.getMillis(), null);
        writer.addDoc(doc);
    }

    @Test
    public void testBuildSearchResults() throws Exception
    {
    	final LuceneConnection connection = mock(LuceneConnection.class);
        // The engine supplied by the base class is stubbed to return a mocked cross-repository
        // Lucene connection while results are built.
        when(repositoryEngine.getCrossRepLuceneConnection()).thenReturn(connection);
        final DiffSearcher searcher = new DiffSearcher();
        final SearchScope scope = SearchScope.builder().withRepositories(new RepositoryHandle[]{repositoryHandle}).withTo(100).build();
        final Query query = searcher.generateQuery("text", null, scope);
        SearchResults results = searcher.buildSearchResults(topDocs, scope, multiSearcher, "text", query);

        // The total must include all 25 documents, the extra diff among them.
        assertEquals(25, results.getTotalCount());

        Iterator<SearchResult> i = results.iterator();
        int resultCount = 0;
        while (i.hasNext())
        {
            DiffResult result = (DiffResult) i.next();

            assertEquals("repoName", result.getRepository());
            // Each result is expected to hold exactly one diff file, the one taken by get(0)
            // below.
            assertEquals(1, result.getFiles().size());
            assertNotNull(result.getCsid());
            assertNotNull(result.getDisplayCsid());

            DiffResult.DiffFile diffFile = (DiffResult.DiffFile) result.getFiles().get(0);
            assertTrue(diffFile.getFilename().startsWith("file"));
            assertNotNull(diffFile.getHighlightedAddedText());
            assertNotNull(diffFile.getHighlightedRemovedText());

            resultCount++;
        }
        assertEquals(25, resultCount);
    }

    @Test
    public void testProperties() throws Exception
    {
    	final DiffSearcher searcher = new DiffSearcher();
    	assertEquals(SearchType.CHANGESET_DIFFS, searcher.getType());
    	assertEquals(LuceneIndexes.DIFFTEXT, searcher.getIndex());
    }

    @Test
    public void testQuery() throws Exception
    {
        final SearchScope empty = SearchScope.builder().withRepositories(new RepositoryHandle[]{}).build();
        final DiffSearcher searcher = new DiffSearcher();
        final Query q = searcher.generateQuery("test", null, empty);

        final Set<Term> terms = new HashSet<>();
        q.extractTerms(terms);

        for (Term term : terms)
        {
            String field = term.field();
            // Every extracted term must target either the addedText field or the removedText
            // field.
            assertTrue("incorrect field: " + field, "addedText".equals(field) || "removedText".equals(field));
        }
    }

    @Test
    public void testSearch() throws Exception
    {
        final RepositoryHandle handle = mock(RepositoryHandle.class);
        final DiffSearcher searcher = makeSearcher(handle);
        final SearchResults<DiffResult> results =
                searcher.search(ADDED_TEXT, SearchScope.builder().withRepositories(new RepositoryHandle[]{handle}).build());

        // Only the 24 loop diffs contain " added line "; the extra diff's "nope" does not match.
        assertThat(results.getTotalCount(), equalTo(24));
    }

    @Test
    public void testTimeBuckets() throws Exception
    {
        final RepositoryHandle handle = mock(RepositoryHandle.class);
        final DiffSearcher searcher = makeSearcher(handle);

        final SearchScope.SearchScopeBuilder scopeBuilder = SearchScope.builder().withRepositories(new RepositoryHandle[]{handle});
        // Each call builds a scope from scopeBuilder with a different time bucket set.
        final SearchResults<DiffResult> results = searcher.search(ADDED_TEXT, scopeBuilder.withTimeBucket(QuickSearchTimeBucket.ANY_DATE).build());
        final SearchResults<DiffResult> year = searcher.search(ADDED_TEXT, scopeBuilder.withTimeBucket(QuickSearchTimeBucket.LAST_YEAR).build());
        final SearchResults<DiffResult> month = searcher.search(ADDED_TEXT, scopeBuilder.withTimeBucket(QuickSearchTimeBucket.LAST_MONTH).build());
        final SearchResults<DiffResult> week = searcher.search(ADDED_TEXT, scopeBuilder.withTimeBucket(QuickSearchTimeBucket.LAST_WEEK).build());
        final SearchResults<DiffResult> yesterday = searcher.search(ADDED_TEXT, scopeBuilder.withTimeBucket(QuickSearchTimeBucket.YESTERDAY).build());

        // Counting only the 24 matching diffs, each narrower bucket drops one more backdated one
        // (2 years, 6 months, 14 days, then 3 days), giving 24, 23, 22, 21 and 20.
        assertThat(results.getTotalCount(), equalTo(24));
        assertThat(year.getTotalCount(), equalTo(23));
        assertThat(month.getTotalCount(), equalTo(22));
        assertThat(week.getTotalCount(), equalTo(21));
        assertThat(yesterday.getTotalCount(), equalTo(20));
    }

    /**
     * The caller passes the mocked handle so the same handle can also go into the search scope.
     * Its engine is deep-stubbed to report SVN.
     */
    private DiffSearcher makeSearcher(final RepositoryHandle handle) throws RepositoryHandle.StateException
    {
        final RepositoryEngine engine = mock(RepositoryEngine.class, RETURNS_DEEP_STUBS);
        when(handle.acquireEngine()).thenReturn(engine);
        when(engine.getCfg().getScmConfig().getRepositoryType()).thenReturn(ScmType.SVN);

        final DiffSearcher searcher = new DiffSearcher()
        {
            @Override
            protected Map.Entry<IndexReader, RepositoryEngine> openReader(RepositoryHandle handle)
            {
                try
                {
                    // Opens a fresh IndexReader over indexRamDir on each call and pairs it with
                    // the mocked engine.
                    return new AbstractMap.SimpleEntry<IndexReader, RepositoryEngine>(IndexReader.open(indexRamDir), engine);
                }
                catch (IOException e)
                {
                    fail(e.getMessage());
                    // fail throws an AssertionError, so this return only satisfies the compiler.
                    return null;
                }
            }
        };
        return searcher;
    }

    @Test
    public void testEmptySearch() throws Exception
	{
		final RepositoryHandle handle = mock(RepositoryHandle.class);
		final DiffSearcher searcher = makeSearcher(handle);

		final SearchResults<DiffResult> results = searcher.search("",
                SearchScope.builder().withRepositories(new RepositoryHandle[]{handle}).build());
		// The empty query matches all 25 diffs, including the extra one.
		assertThat(results.getTotalCount(), equalTo(25));
	}
}
