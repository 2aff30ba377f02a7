package com.atlassian.crucible.activity.lucene;

import com.atlassian.crucible.wikirenderer.DummyCrucibleWikiRenderer;
import com.atlassian.fecru.search.common.api.SearchResults;
import com.atlassian.fecru.search.common.api.SearchScope;
import com.atlassian.fecru.search.reviews.ReviewDetailsSearcher;
import com.atlassian.fisheye.spi.impl.DummyTxTemplate;
import com.evbevex.crucible.model.CrucibleRevision;
import com.evbevex.crucible.model.FRXRevision;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.LogItem;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.model.managers.UserActionManager;
import com.evbevex.crucible.model.managers.impl.DefaultReviewManager;
import com.evbevex.crucible.util.ReviewSort;
import com.evbevex.crucible.view.reviewfilters.ReviewFilterDef;
import com.evbevex.crucible.view.reviewfilters.ReviewFilters;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.syntax.DummyLinkerService;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.junit.After;
import org.junit.Test;

import static com.evbevex.crucible.model.managers.LogItemBuilder.buildReviewRevisionAdded;
import static com.evbevex.crucible.model.managers.LogItemBuilder.from;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class DefaultReviewItemIndexerTest
{

    private DefaultReviewItemIndexerTestFixture fixture;

    public DefaultReviewItemIndexerTest()
    {
        fixture = new DefaultReviewItemIndexerTestFixture();
    }

    @After
    public void tearDown() throws Exception
    {
        fixture.stop();
    }

    @Test
    public void testInterruptedForceReindex() throws Exception
    {
        final AtomicBoolean crashIndexer = new AtomicBoolean(false);
        // This local fixture hides the field, and tearDown stops only the field's fixture, so the
        // one started here is never stopped by tearDown.
        DefaultReviewItemIndexerTestFixture fixture = new DefaultReviewItemIndexerTestFixture()
        {
            @Override
            protected Iterable<Review> transformReviews(Iterable<Review> reviews)
            {
                try
                {
                    if (crashIndexer.get())
                    {
                        throw new RuntimeException("Expected Exception: crashing the indexer");
                    }
                    else
                    {
                        return super.transformReviews(reviews);
                    }
                }
                catch (Exception e)
                {
                    // Checked exceptions from the superclass are wrapped so that the override
                    // keeps the unchecked signature.
                    throw new RuntimeException(e);
                }
            }
        };
        DefaultReviewItemIndexer indexer = fixture.start();
        crashIndexer.set(true);
        // The first rebuild fails inside transformReviews and its future must yield false rather
        // than throw. The second rebuild, with the crash switched off, must then succeed, so a
        // failed rebuild must not leave the indexer unable to rebuild.
        assertFalse(indexer.forceIndexRebuild().get());
        crashIndexer.set(false);
        assertTrue(indexer.forceIndexRebuild().get());
    }

    @Test
    public void testIndexEnd2End() throws Exception
    {
        // we will add reviews to the 3 prj, only give 'all the view permission' to 2 of them
        // this is an easy way to tell if the permissions are working
        final Project projectTen = fixture.addProject(10, "PRJ10-KEY");
        final Project projectEleven = fixture.addProject(11, "PRJ11-KEY");
        final Project projectTwelve = fixture.addProject(12, "PRJ12-KEY");

        Review review = fixture.addReview(projectTen,
                1, "jsmith", "jsmith",
                "JRA-123: the name of my review!",
                "mycsid: A review description",
                "A review summary. JRA-123. CR-JRA-456.",
                Collections.singleton("JRA-123"),
                "Review",
                new Date());
        fixture.addReview(projectEleven,
                2, "kjones", "kjones",
                "JRA-123: the name of my review!",
                "mycsid: review description",
                "A review summary. JRA-123. CR-JRA-789.",
                Collections.singleton("JRA-123"),
                "Review",
                new Date());

        // this review has a redacted description so we can quickly tell if redaction is working
        fixture.addReview(projectTwelve,
                3, "kjones", "tgreen",
                "No review for you!",
                "Redacted redacted redacted",
                "",
                Collections.<String>emptySet(),
                "Review",
                new Date());

        // Add permissions
        // -> Reviews in Project 10 can be seen by everyone
        // -> Reviews in Project 11 can be seen by everyone
        // -> Reviews in Project 12 can only be seen by users with the crucible all access project perm

        fixture.addRolePermission(ReviewManager.AUTHOR, UserActionManager.ACTION_VIEW, Sets.newHashSet(10, 11, 12));
        fixture.addRolePermission(ReviewManager.REVIEWER, UserActionManager.ACTION_VIEW, Sets.newHashSet(10, 11, 12));
        // Only project 12 grants view to moderators. Project 12's review has kjones as creator and
        // tgreen as a participant, and both users can see it below.
        fixture.addRolePermission(ReviewManager.MODERATOR, UserActionManager.ACTION_VIEW, Sets.newHashSet(12));

        fixture.addRolePermission(ReviewManager.CREATOR, UserActionManager.ACTION_VIEW, Sets.newHashSet(10, 11, 12));

        // Only projects 10 and 11 are open to all users. Project 12 reviews must match only
        // through a role, so they stay hidden from users outside the review.
        final Set<Integer> projectsAllUsersCanSee = Sets.newHashSet(10, 11);

        RootConfig originalConfig = AppConfig.getsConfig();
        final DefaultReviewItemIndexer indexer = fixture.start();
        try
        {
            // The wiki renderer reads the global config, which is swapped for the test and put
            // back in the finally block so other tests see the original.
            AppConfig.resetConfig(DummyCrucibleWikiRenderer.getMockConfig());

            final ReviewDetailsSearcher searcher = new ReviewDetailsSearcher(new DummyCrucibleWikiRenderer(), new DummyLinkerService(), fixture.getProjectManager())
            {
                // The search query is rebuilt here so the security clause is added with MUST.
                // Without it, project 12's review would match for every user.
                protected Query generateQuery(String userQuery, SearchScope scope)
                {
                    BooleanQuery query = indexer.queryForReviewDetailsWithoutSecurity(userQuery, scope);
                    Query securityQ = indexer.queryForSecurityConstraint(fixture.getEffectivePrincipal(), projectsAllUsersCanSee);
                    query.add(securityQ, BooleanClause.Occur.MUST);
                    return query;
                }
            };

            searcher.setReviewItemIndexer(indexer);

            SearchScope scope = SearchScope.builder().build();

            SearchResults results = searcher.search("JRA-123", scope);
            results.getIterator();

            // We should get back the 2 reviews
            assertEquals(2, searcher.search("JRA-123", scope).getTotalCount());
            assertEquals(2, searcher.search("JRA", scope).getTotalCount());

            // Username searches
            assertEquals(1, searcher.search(review.getAuthor().getUsername(), scope).getTotalCount());
            // A username prefix matches. Here it finds review 2, since review 3 is hidden from the
            // default user.
            assertEquals(1, searcher.search("kj", scope).getTotalCount());

            // Review content seaches
            SearchResults byDescription = searcher.search("A review description", scope);
            assertEquals(2, byDescription.getTotalCount());
            assertEquals(2, searcher.search("mycsid", scope).getTotalCount());
            // A trailing colon must not be treated as field syntax; it matches the same two
            // reviews as "mycsid".
            assertEquals(2, searcher.search("mycsid:", scope).getTotalCount());

            SearchResults byCommentContents = searcher.search("CR-JRA-789", scope);
            assertEquals(1, byCommentContents.getTotalCount());
            assertEquals(2, searcher.search("CR-JRA", scope).getTotalCount());

            // Redaction on search
            assertEquals(0, searcher.search("Redacted", scope).getTotalCount());
            fixture.setEffectiveUser("kjones");
            assertEquals(1, searcher.search("Redacted", scope).getTotalCount());
            // kjones has no role on review 1 but still sees it, because project 10 is open to all
            // users.
            assertEquals(1, searcher.search("CR-JRA-456", scope).getTotalCount());
            fixture.setEffectiveUser("tgreen");
            assertEquals(1, searcher.search("Redacted", scope).getTotalCount());
        }
        finally
        {
            AppConfig.resetConfig(originalConfig);
        }
    }

    @Test
    public void testQueryForSecurityConstraint() throws Exception
    {
        DefaultReviewItemIndexer indexer = fixture.start();
        final Principal principal = mock(Principal.class);
        when(principal.getUserName()).thenReturn("jsmith");

        Set<Integer> projects = new HashSet<Integer>()
        {{
                add(10);
                add(11);
            }};
        fixture.addRolePermission(ReviewManager.AUTHOR, UserActionManager.ACTION_VIEW, projects);
        fixture.addRolePermission(ReviewManager.REVIEWER, UserActionManager.ACTION_VIEW, projects);
        fixture.addRolePermission(ReviewManager.MODERATOR, UserActionManager.ACTION_VIEW, projects);
        fixture.addRolePermission(ReviewManager.CREATOR, UserActionManager.ACTION_VIEW, projects);


        // The permissions are added after start(), so this checks that the constraint is built
        // from the permissions current at query time, not at indexing time.
        BooleanQuery q = (BooleanQuery) indexer.queryForSecurityConstraint(principal, projects);
        // With the principal holding view permission in every listed project, the constraint
        // collapses to a single SHOULD clause.
        assertEquals(1, q.getClauses().length);
        assertEquals(BooleanClause.Occur.SHOULD, q.getClauses()[0].getOccur());

    }

    @Test
    public void testSortReviewsByName() throws Exception
    {
        Project p = fixture.addProject(1, "CR");
		addReview(fixture, p, "something goes here", 1);
		addReview(fixture, p, "STRINGS ONLY HERE", 2);
		addReview(fixture, p, "change after branch", 3);
		addReview(fixture, p, "ABC things here", 4);

        DefaultReviewItemIndexer indexer =  fixture.start();
        // Only the transaction template is given; getMatchingReviewIds is expected to use just
        // that and the indexer.
        DefaultReviewManager reviewManager = new DefaultReviewManager(null, null, null, null, null,
				                null, null, null, null,
				                null, null, null, new DummyTxTemplate(),
				                null, null, null);
        reviewManager.setReviewItemIndexer(indexer);
		List<Integer> sortedReviews = reviewManager.getMatchingReviewIds(
                new ReviewFilterDef(ReviewFilters.FilterKey.ALL_REVIEWS), "", ReviewSort.NAME);

        // The name sort ignores case: "ABC things", "change after branch", "something goes here",
        // "STRINGS ONLY HERE" gives ids 4, 3, 1, 2. A case-sensitive sort would put both
        // upper-case titles first.
        assertThat(sortedReviews, contains(4, 3, 1, 2));
    }

    @Test
    public void testIndexLogItemWithNullUserId() throws Exception
    {
        Project project = fixture.addProject(1, "CR");
        Review review = addReview(fixture, project, "something goes here", 1);

        FRXRevision frxRevision = mockFrxRevision(10, 11, "/some/path", "12345abc");

        // The user argument is null, which tests that indexing copes with a log item that has no
        // user.
        LogItem logItem = fixture.addLogItem(from(buildReviewRevisionAdded(review, null, frxRevision)).id(1).build());

        DefaultReviewItemIndexer indexer =  fixture.start();

        // The log item is indexed under its own id as reviewerJoinId even when no user is attached
        // to it.
        Term logItemTerm = new Term("reviewerJoinId", logItem.getId().toString());
        assertThat(indexer.countHits(new TermQuery(logItemTerm)), is(1));
    }

	/**
	 * Every review made here has jsmith as author and creator and mentions JRA-123, so only the
	 * title, project and id differ between them.
	 */
	private Review addReview(DefaultReviewItemIndexerTestFixture fixture, Project p, String title, int id ) {
		return fixture.addReview(p,
				id, "jsmith", "jsmith",
				title,
				"mycsid: A review description",
				"A review summary. JRA-123. CR-JRA-456.",
				Collections.singleton("JRA-123"),
				"Review",
				new Date());
	}

    /**
     * This builds a revision mock with only the getters the log item builder reads; every other
     * getter returns Mockito defaults.
     */
    private FRXRevision mockFrxRevision(int frxRevisionId, int frxId, String path, String revision)
    {
        FileRevisionExtraInfo frx = mock(FileRevisionExtraInfo.class);
        when(frx.getId()).thenReturn(frxId);

        CrucibleRevision crucibleRevision = mock(CrucibleRevision.class);
        when(crucibleRevision.getPath()).thenReturn(path);
        when(crucibleRevision.getRevision()).thenReturn(revision);

        FRXRevision frxRevision = mock(FRXRevision.class);
        when(frxRevision.getId()).thenReturn(frxRevisionId);
        when(frxRevision.getFrx()).thenReturn(frx);
        when(frxRevision.getRevision()).thenReturn(crucibleRevision);

        return frxRevision;
    }

    @Test
    public void testSortReviewsByKey() throws Exception
    {
        Project projectB = fixture.addProject(1, "B");
        Project projectA = fixture.addProject(2, "A");
        addReview(fixture, projectB, "Project B Test 1.", 1);
        addReview(fixture, projectA, "Project A Test 2", 2);
        addReview(fixture, projectB, "Project B Test 3", 3);
        addReview(fixture, projectA, "Project A Test 4", 4);
        addReview(fixture, projectB, "Project B Test 10", 10);
        addReview(fixture, projectA, "Project A Test 11", 11);

        DefaultReviewItemIndexer indexer =  fixture.start();
        DefaultReviewManager reviewManager = new DefaultReviewManager(null, null, null, null, null,
                null, null, null, null,
                null, null, null, new DummyTxTemplate(),
                null, null, null);
        reviewManager.setReviewItemIndexer(indexer);
        List<Integer> sortedReviews = reviewManager.getMatchingReviewIds(
                new ReviewFilterDef(ReviewFilters.FilterKey.ALL_REVIEWS), "", ReviewSort.REVIEW);

        // Review keys sort by project key first, then by numeric id within the project, so A-2,
        // come before B-1, B-3, B-10. The order 4 and 11 (not 11 and 4) shows the id
        // part is compared as a number, not as text.
        assertThat(sortedReviews, contains(2, 4, 11, 1, 3, 10));
    }

}
