/*
 * Tests for ContentSearcher, run against an in-memory Lucene index of 25 file-content documents
 * built by createDocuments. Two tests drive the searcher directly: generateQuery, then
 * buildSearchResults over the base class's topDocs and multiSearcher. The full-search tests use
 * makeSearcher, whose openReader override reads indexRamDir with a mocked SVN repository engine.
 * The expected counts in testTimeBuckets rely on the five backdated documents made by
 * createDocuments.
 */
package com.atlassian.fecru.search.content;

import com.atlassian.fecru.search.common.api.QuickSearchTimeBucket;
import com.atlassian.fecru.search.common.api.SearchResults;
import com.atlassian.fecru.search.common.api.SearchScope;
import com.atlassian.fecru.search.common.api.SearchType;
import com.atlassian.fecru.search.common.lucene.FishEyeQuickSearcherTestCase;
import com.atlassian.fecru.search.index.model.ContentDocInfo;
import com.atlassian.fecru.search.index.service.DocInfoManager;
import com.atlassian.fecru.search.index.service.LuceneTestUtil;
import com.atlassian.fecru.search.index.service.TestDocInfoManager;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.ScmType;
import com.evbevex.fisheye.lucene.LuceneIndexes;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;

import java.io.IOException;
import java.io.StringReader;
import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.joda.time.DateTime;
import org.junit.Test;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.equalTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class ContentSearcherTest extends FishEyeQuickSearcherTestCase
{
	/**
	 * The trailing space keeps the word apart from the appended id, so each body reads like "text
	 * 42"; searches pass this constant as typed.
	 */
	private static final String CONTENT = "text ";
	private static final String CONTENT_FILE = "file ";

	@Override
    protected void createDocuments() throws IOException
    {
        // One reference time for all 25 documents, so the backdated offsets below are measured
        // from the same instant.
        DateTime now = new DateTime();
        TestDocInfoManager<ContentDocInfo> dao = LuceneTestUtil.newRAMDocInfoManager(indexRamDir);
        // Loop indexes 0 to 4 get ages of 6 hours, 3 days, 14 days, 6 months and 2 years; the
        // other 20 documents are stamped now.
        for (int i = 0; i < 25; i++)
        {
            // Changeset ids are random ints, so every body and file path gets a different suffix
            // on each run.
            int id = random.nextInt();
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
            // The loop index doubles as the revision id, so revisions run from 0 to 24.
            addContentDoc(dao, id, CONTENT + id, CONTENT_FILE + id, i, time);
        }
        // The documents must be committed before createDocuments returns, so that readers opened
        // later on indexRamDir can see them.
        dao.commit();
    }

    /**
     * Wraps the body in a StringReader, turns the int changeset id into a string and stores the
     * date as epoch milliseconds.
     */
    private void addContentDoc(DocInfoManager<ContentDocInfo> writer, int csid, String content, String file, int revid, DateTime date) throws IOException
    {
    	writer.addDoc(new ContentDocInfo(new StringReader(content), new Path(file), csid + "", revid, date.getMillis(), null));
    }

    @Test
    public void testBuildSearchResults() throws Exception
    {
    	final ContentSearcher searcher = new ContentSearcher();
    	final SearchScope scope = SearchScope.builder().withRepositories(new RepositoryHandle[]{repositoryHandle}).build();
    	final SearchScope empty = SearchScope.builder().withRepositories(new RepositoryHandle[]{}).build();
    	// The query is built with an empty repository scope, while the results below are built
    	// with a scope that holds repositoryHandle.
    	final Query query = searcher.generateQuery("text", null, empty);
    	SearchResults<ContentResult> results = searcher.buildSearchResults(topDocs, scope, multiSearcher, "text", query);

    	// The total comes from topDocs and must cover all 25 indexed documents.
    	assertEquals(25, results.getTotalCount());

    	Iterator<ContentResult> i = results.iterator();
    	int resultCount = 0;
    	while (i.hasNext())
    	{
    		final ContentResult result = (ContentResult)i.next();

    		assertEquals("repoName", result.getRepository());
            // Each path must begin with "file ", the prefix that createDocuments puts on every
            // stored path.
            assertTrue(result.getPath().getPath().startsWith(CONTENT_FILE));
    		assertNotNull(result.getCsid());
    		assertNotNull(result.getDisplayCsid());
            assertNotNull(result.getHighlightedContent());

    		resultCount++;
    	}

    	// The number of results the iterator yields must equal scope.length().
    	assertEquals(scope.length(), resultCount);
    }

    @Test
    public void testProperties() throws Exception
    {
    	final ContentSearcher searcher = new ContentSearcher();
    	assertEquals(SearchType.CONTENT, searcher.getType());
    	assertEquals(LuceneIndexes.CONTENT, searcher.getIndex());
    }

	@Test
	public void testQuery() throws Exception
	{
		final SearchScope empty = SearchScope.builder().withRepositories(new RepositoryHandle[]{}).build();
    	final ContentSearcher searcher = new ContentSearcher();
		final Query q = searcher.generateQuery("test", null, empty);

		final Set<Term> terms = new HashSet<Term>();
		q.extractTerms(terms);

		for (Term term : terms)
		{
			// Every term extracted from the query must target the "contents" field.
			assertEquals("contents", term.field());
		}
	}

	@Test
	public void testTimeBuckets() throws Exception
	{
		final ContentSearcher searcher = makeSearcher();
        // The ANY_DATE search sees all 25 documents; each narrower bucket drops one more backdated
        // one (2 years, then 6 months, 14 days and 3 days), so the counts are 25, 24, 23, 22 and
        // 21.
        final SearchResults<ContentResult> results = searcher.search(CONTENT, SearchScope.builder().withRepositories(new RepositoryHandle[]{repositoryHandle}).withTimeBucket(QuickSearchTimeBucket.ANY_DATE).build());
		final SearchResults<ContentResult> year = searcher.search(CONTENT, SearchScope.builder().withRepositories(new RepositoryHandle[]{repositoryHandle}).withTimeBucket(QuickSearchTimeBucket.LAST_YEAR).build());
		final SearchResults<ContentResult> month = searcher.search(CONTENT, SearchScope.builder().withRepositories(new RepositoryHandle[]{repositoryHandle}).withTimeBucket(QuickSearchTimeBucket.LAST_MONTH).build());
		final SearchResults<ContentResult> week = searcher.search(CONTENT, SearchScope.builder().withRepositories(new RepositoryHandle[]{repositoryHandle}).withTimeBucket(QuickSearchTimeBucket.LAST_WEEK).build());
		final SearchResults<ContentResult> yesterday = searcher.search(CONTENT, SearchScope.builder().withRepositories(new RepositoryHandle[]{repositoryHandle}).withTimeBucket(QuickSearchTimeBucket.YESTERDAY).build());

		assertThat(results.getTotalCount(), equalTo(25));
		assertThat(year.getTotalCount(), equalTo(24));
		assertThat(month.getTotalCount(), equalTo(23));
		assertThat(week.getTotalCount(), equalTo(22));
		assertThat(yesterday.getTotalCount(), equalTo(21));

		// now check that highlighting still works
		assertThat(((ContentResult) yesterday.getIterator().next()).getHighlightedContent(), containsString(CONTENT.trim()));
	}

	@Test
	public void testEmptySearch() throws Exception
	{
		final ContentSearcher searcher = makeSearcher();
        // An empty search string over one repository still counts every indexed document, 25 in
        // all.
        final SearchResults<ContentResult> results = searcher.search("", SearchScope.builder().withRepositories(new RepositoryHandle[]{repositoryHandle}).build());
		assertThat(results.getTotalCount(), equalTo(25));
	}

	/**
	 * Builds a searcher that reads this test's in-memory index. The mocked handle hands out a
	 * deep-stubbed engine whose repository type is SVN.
	 */
	@SuppressWarnings("unchecked")
	private ContentSearcher makeSearcher() throws RepositoryHandle.StateException
	{
        final RepositoryHandle handle = mock(RepositoryHandle.class);
	    final RepositoryEngine engine = mock(RepositoryEngine.class, RETURNS_DEEP_STUBS);
        when(handle.acquireEngine()).thenReturn(engine);
        when(engine.getCfg().getScmConfig().getRepositoryType()).thenReturn(ScmType.SVN);

		final ContentSearcher searcher = new ContentSearcher()
		{
            @Override
            protected Map.Entry<IndexReader, RepositoryEngine> openReader(RepositoryHandle handle)
			{
				try
				{
					// Each call opens a fresh IndexReader over indexRamDir and pairs it with the
					// mocked engine.
					return new AbstractMap.SimpleEntry<IndexReader, RepositoryEngine>(IndexReader.open(indexRamDir), engine);
				}
				catch (IOException e)
				{
					fail(e.getMessage());
					// fail throws an AssertionError, so this return is never reached; it is there
					// only to satisfy the compiler.
					return null;
				}
			}
		};
		return searcher;
	}
}
