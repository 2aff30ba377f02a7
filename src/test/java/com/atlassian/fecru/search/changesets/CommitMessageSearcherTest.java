/*
 * Exercises CommitMessageSearcher against an in-memory Lucene index: each test adds changeset
 * documents through a TestDocInfoManager, commits them, then calls searcher.search with a
 * SearchScope that picks repositories, a time bucket or a user. Repository, user and
 * committer-mapping services are Mockito mocks stubbed per test, so the assertions depend only on
 * the documents written and the stubbed committer names. The writer from setUp and the searcher's
 * reader share one RAMDirectory, which is why every test commits before it searches.
 */
package com.atlassian.fecru.search.changesets;

import com.atlassian.fecru.search.common.api.QuickSearchTimeBucket;
import com.atlassian.fecru.search.common.api.SearchResults;
import com.atlassian.fecru.search.common.api.SearchScope;
import com.atlassian.fecru.search.common.api.SearchType;
import com.atlassian.fecru.search.index.service.TestDocInfoManager;
import com.atlassian.fecru.user.FecruUser;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.ScmType;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.crossrepo.ChangesetDoc;
import com.evbevex.fisheye.crossrepo.ChangesetDocInfo;
import com.evbevex.fisheye.lucene.CrossRepLuceneIndexes;
import com.evbevex.fisheye.lucene.FreeTextAnalyzer;
import com.evbevex.fisheye.lucene.writer.DefaultIndexWriterFactory;
import com.evbevex.fisheye.model.manager.CommitterUserMappingManager;
import com.evbevex.fisheye.rep.DummyChangeSet;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.user.UserManager;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.util.Collections;

import javax.annotation.Nullable;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.joda.time.DateTime;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class CommitMessageSearcherTest
{
    /**
     * Builds an indexable changeset that touches no paths and takes its id, author, message, date
     * and repository from the arguments; the user-filter tests later compare result csids with
     * these ids as strings.
     */
    private static ChangesetDocInfo makeDoc(final int id, final String author, final String commitMessage, final DateTime date, final String repo)
    {
        DummyChangeSet cs = new DummyChangeSet()
        {
            public String getId()
            {
                return String.valueOf(id);
            }

            public String getAuthor()
            {
                return author;
            }

            public String getComment()
            {
                return commitMessage;
            }

            public long getDate()
            {
                return date.getMillis();
            }

            public Iterable<Path> getPaths()
            {
                return Collections.emptyList();
            }

            @Override
            public String getRepName()
            {
                return repo;
            }
        };
        return new ChangesetDocInfo(ChangesetDoc.fromChangeSet(cs), false);
    }

    private CommitMessageSearcher searcher;
    private TestDocInfoManager<ChangesetDocInfo> manager;
    /**
     * Shared in-memory index: setUp writes to it and the searcher reads from it, and because JUnit
     * creates a new instance for each test, every test starts from an empty index.
     */
    private final Directory directory = new RAMDirectory();
    /**
     * Deep stubs let mockRepository stub the chained getCfg().getRepositoryType() call without
     * building a separate config mock.
     */
    private RepositoryHandle repository = mock(RepositoryHandle.class, RETURNS_DEEP_STUBS);
    private RepositoryHandle repository2 = mock(RepositoryHandle.class, RETURNS_DEEP_STUBS);

    private UserManager userManager = mock(UserManager.class);
    private CommitterUserMappingManager commiterManager = mock(CommitterUserMappingManager.class);
    private RepositoryManager repositoryManager = mock(RepositoryManager.class);

    @Before
    public void setUp() throws Exception
    {
        IndexWriter writer = new DefaultIndexWriterFactory().create(directory, new FreeTextAnalyzer(), true);
        // The reader is opened from the writer itself, with true asking it to apply pending
        // deletes, and is handed to the manager together with the writer.
        IndexReader reader = IndexReader.open(writer, true);
        this.manager = new TestDocInfoManager<ChangesetDocInfo>(writer, reader);

        mockRepository(repository, "repo");
        mockRepository(repository2, "repo2");

        // This must come after the two mockRepository calls so that the keys are "repo" and
        // "repo2"; ImmutableMap.of rejects keys that are equal or null.
        ImmutableMap<String, RepositoryHandle> handleMap = ImmutableMap.of(repository.getName(), repository, repository2.getName(), repository2);
        when(repositoryManager.getHandleMap()).thenReturn(handleMap);

        searcher = new CommitMessageSearcher(null, null, null, null, repositoryManager, commiterManager, userManager)
        {
            @Override
            protected IndexReader getIndexReader()
            {
                try
                {
                    return IndexReader.open(directory);
                }
                catch (IOException e)
                {
                    // Assert.fail throws, so the null return is never reached; it exists only
                    // because every path of the method must return a value.
                    Assert.fail(e.getMessage());
                    return null;
                }
            }
        };
    }

    /**
     * Gives a repository mock its name and SCM type; the name is the key in handleMap and the
     * repository value the tests put into each document.
     */
    private void mockRepository(RepositoryHandle repository, String name)
    {
        when(repository.getName()).thenReturn(name);
        when(repository.getCfg().getRepositoryType()).thenReturn(ScmType.SVN);
    }

    @Test
    public void testProperties() throws Exception
    {
        assertEquals(SearchType.CHANGESET_COMMENTS, searcher.getType());
        assertEquals(CrossRepLuceneIndexes.METADATA, searcher.getIndex());
    }

    @Test
    public void testTimeBuckets() throws Exception
    {
        // All six dates are offsets from this one instant, giving ages of 0, 12 hours, 3 days, 15
        // days, 6 months and 2 years.
        DateTime now = new DateTime();
        String repo = repository.getName();
        manager.addDoc(makeDoc(1, "author1", "test", now, repo));
        manager.addDoc(makeDoc(2, "author2", "test", now.minusHours(12), repo));
        manager.addDoc(makeDoc(3, "author3", "test", now.minusDays(3), repo));
        manager.addDoc(makeDoc(4, "author4", "test", now.minusDays(15), repo));
        manager.addDoc(makeDoc(5, "author5", "test", now.minusMonths(6), repo));
        manager.addDoc(makeDoc(6, "author6", "test", now.minusYears(2), repo));
        manager.commit();


        SearchResults<ChangesetResult> anyDate = searcher.search("test", SearchScope.builder()
                .withRepositories(repository)
                .withTimeBucket(QuickSearchTimeBucket.ANY_DATE)
                .build());
        SearchResults<ChangesetResult> lastDay = searcher.search("test", SearchScope.builder()
                .withRepositories(repository)
                .withTimeBucket(QuickSearchTimeBucket.YESTERDAY)
                .build());
        SearchResults<ChangesetResult> lastWeek = searcher.search("test", SearchScope.builder()
                .withRepositories(repository)
                .withTimeBucket(QuickSearchTimeBucket.LAST_WEEK)
                .build());
        SearchResults<ChangesetResult> lastMonth = searcher.search("test", SearchScope.builder()
                .withRepositories(repository)
                .withTimeBucket(QuickSearchTimeBucket.LAST_MONTH)
                .build());
        SearchResults<ChangesetResult> lastYear = searcher.search("test", SearchScope.builder()
                .withRepositories(repository)
                .withTimeBucket(QuickSearchTimeBucket.LAST_YEAR)
                .build());

        // Each narrower bucket drops the next-oldest document: last year excludes the 2-year one
        // (5), last month also the 6-month one (4), last week also the 15-day one (3), and
        // YESTERDAY keeps only now and 12 hours ago (2).
        assertThat(anyDate.getTotalCount(), equalTo(6));
        assertThat(lastYear.getTotalCount(), equalTo(5));
        assertThat(lastMonth.getTotalCount(), equalTo(4));
        assertThat(lastWeek.getTotalCount(), equalTo(3));
        assertThat(lastDay.getTotalCount(), equalTo(2));
    }

    @Test
    public void testUserFilter() throws Exception
    {
        FecruUser user = new FecruUser("user1");

        manager.addDoc(makeDoc(1, "committer1", "test", new DateTime(), repository.getName()));
        manager.addDoc(makeDoc(2, "committer2", "test", new DateTime(), repository.getName()));
        manager.addDoc(makeDoc(3, "committer3", "test", new DateTime(), repository.getName()));
        manager.addDoc(makeDoc(4, "committer1", "test", new DateTime(), repository.getName()));
        manager.commit();

        // This single-repository case stubs getAllCommittersForUserInRep, while the two-repository
        // test below stubs getAllCommittersForUser instead.
        when(userManager.getLicensedUser(user.getUsername())).thenReturn(user);
        when(commiterManager.getAllCommittersForUserInRep(repository.getName(), user.getUsername())).thenReturn(ImmutableList.of("committer1", "committer2"));
        SearchResults<ChangesetResult> userChangesets = searcher.search("test", SearchScope
                .builder()
                .withRepositories(repository)
                .withUser(user.getUsername())
                .build());
        // Documents 1 and 4 (committer1) and 2 (committer2) match; document 3 by committer3 is
        // filtered out even though its message also contains "test".
        assertThat(ImmutableList.copyOf(userChangesets), hasSize(3));
        assertThat(Iterables.transform(userChangesets, new Function<ChangesetResult, String>()
        {
            @Nullable
            @Override
            public String apply(@Nullable ChangesetResult changeset)
            {
                return changeset.getCsid();
            }
        }), hasItems("2", "1", "4"));

    }

    @Test
    public void testUserFilter_multipleReps_differentMappings() throws Exception
    {
        FecruUser user = new FecruUser("user");

        manager.addDoc(makeDoc(1, "committer1", "test", new DateTime(), repository.getName()));
        manager.addDoc(makeDoc(2, "committer2", "test", new DateTime(), repository.getName()));
        manager.addDoc(makeDoc(3, "committer1", "test", new DateTime(), repository2.getName()));
        manager.addDoc(makeDoc(4, "committer2", "test", new DateTime(), repository2.getName()));
        manager.commit();

        when(userManager.getLicensedUser(user.getUsername())).thenReturn(user);
        // The mappings differ per repository: the user is committer1 only in repo and committer2
        // only in repo2.
        ImmutableMultimap<String, String> mappings = ImmutableMultimap.of(repository.getName(), "committer1", repository2.getName(), "committer2");
        when(commiterManager.getAllCommittersForUser(user.getUsername())).thenReturn(mappings);
        SearchResults<ChangesetResult> userChangesets = searcher.search("test", SearchScope
                .builder()
                .withRepositories(repository, repository2)
                .withUser(user.getUsername())
                .build());

        // Of the four documents, 1 (committer1 in repo) and 4 (committer2 in repo2) match, while 2
        // and 3 use a committer name that is mapped only in the other repository.
        assertThat(ImmutableList.copyOf(userChangesets), hasSize(2));
        assertThat(Iterables.transform(userChangesets, new Function<ChangesetResult, String>()
        {
            @Nullable
            @Override
            public String apply(@Nullable ChangesetResult changeset)
            {
                return changeset.getCsid();
            }
        }), hasItems("1", "4"));
    }

    @Test
    public void testUserFilter_noMappings() throws Exception
    {
        FecruUser user = new FecruUser("user");

        manager.addDoc(makeDoc(1, "committer1", "test", new DateTime(), repository.getName()));
        manager.commit();

        when(userManager.getLicensedUser(user.getUsername())).thenReturn(user);
        // An empty committer list means the user owns no changesets, so the one document matching
        // "test" must not be returned.
        when(commiterManager.getAllCommittersForUserInRep(repository.getName(), user.getUsername())).thenReturn(Collections.<String>emptyList());
        SearchResults<ChangesetResult> userChangesets = searcher.search("test", SearchScope
                .builder()
                .withRepositories(repository)
                .withUser(user.getUsername())
                .build());

        assertThat(ImmutableList.copyOf(userChangesets), hasSize(0));
    }

    @Test
    public void testEmptySearch() throws Exception
    {
        manager.addDoc(makeDoc(1, "no_author", "", new DateTime(), repository.getName()));
        manager.commit();

        // The empty query is expected to match the single document in scope, even though that
        // document's message is also empty.
        SearchResults<ChangesetResult> results = searcher.search("", SearchScope.builder().withRepositories(repository).build());
        assertThat(results.getTotalCount(), equalTo(1));
    }
}
