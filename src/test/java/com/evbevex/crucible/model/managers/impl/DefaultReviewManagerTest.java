/*
 * Tests that getMatchingReviewIds turns a filter's fromDate and toDate into a Lucene range clause
 * on the "dTimeMillis" field, and that an out-for-review filter selects the expected reviews from
 * a populated index. setUp builds a manager with real DAOs and swaps its indexer for a Mockito
 * mock. The four date tests therefore never search; they capture the BooleanQuery handed to
 * findIds and inspect its clauses. The last test replaces the mock with an indexer from a fixture
 * holding five reviews, and stops the fixture in a finally block.
 */
package com.evbevex.crucible.model.managers.impl;

import com.atlassian.crucible.activity.lucene.DefaultReviewItemIndexerTestFixture;
import com.atlassian.crucible.activity.lucene.ReviewItemIndexer;
import com.atlassian.fecru.user.FecruUser;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.view.reviewfilters.ReviewFilterDef;
import com.evbevex.crucible.view.reviewfilters.ReviewFilters;
import com.evbevex.crucible.view.reviewfilters.ReviewFilters.FilterKey;
import com.evbevex.dbutils.ModelUtils;
import com.evbevex.fisheye.lucene.LuceneHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.hamcrest.Matcher;
import org.hamcrest.MatcherAssert;
import org.hamcrest.core.IsCollectionContaining;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

public class DefaultReviewManagerTest
{
    private DefaultReviewManager defaultReviewManager;
    private ReviewItemIndexer reviewItemIndexerMock;
    /**
     * Expected bounds are rendered with the same LuceneHelper timestamp format the query uses,
     * because the assertions compare TermRangeQuery objects, so the bound strings must match
     * exactly.
     */
    private FastDateFormat sdf = LuceneHelper.getTimestampFormat();

    @Before
    public void setUp() throws Exception
    {
        reviewItemIndexerMock = mock(ReviewItemIndexer.class);
        defaultReviewManager = ModelUtils.getReviewManagerWithMockedManagersAndRealDAOs();
        // Replacing the indexer with a mock lets each date test verify a single findIds call and
        // read its query argument.
        defaultReviewManager.setReviewItemIndexer(reviewItemIndexerMock);
    }

    @Test
    public void testGetReviewIdsAsRolesInStatesWithFromAndToDate()
    {
        ReviewFilterDef filterDef = new ReviewFilterDef(FilterKey.INBOX);
        // The two bounds are 6,000,000 ms (100 minutes) apart, so each gives a distinct lower and
        // upper term.
        filterDef.fromDate = 1363863913758L;
        filterDef.toDate = 1363869913758L;
        defaultReviewManager.getMatchingReviewIds(filterDef, "");

        ArgumentCaptor<BooleanQuery> argument = ArgumentCaptor.forClass(BooleanQuery.class);
        // verify fails unless findIds was called exactly once; the captor keeps the BooleanQuery
        // passed in.
        verify(reviewItemIndexerMock).findIds(argument.capture(), anyString());

        // Both ends are inclusive and the clause is MUST; hasItem matches only if one captured
        // clause equals this one in query, field, bounds and occur.
        BooleanClause expected = new BooleanClause(
                new TermRangeQuery("dTimeMillis", sdf.format(new Date(filterDef.fromDate)), sdf.format(new Date(filterDef.toDate)), true, true),
                BooleanClause.Occur.MUST);
        MatcherAssert.assertThat(argument.getValue().clauses(),
                IsCollectionContaining.hasItem(expected));
    }

    @Test
    public void testGetReviewIdsAsRolesInStatesWithFromDateOnly()
    {
        ReviewFilterDef filterDef = new ReviewFilterDef(FilterKey.INBOX);
        filterDef.fromDate = 1363863913758L;
        defaultReviewManager.getMatchingReviewIds(filterDef, "");

        ArgumentCaptor<BooleanQuery> argument = ArgumentCaptor.forClass(BooleanQuery.class);
        verify(reviewItemIndexerMock).findIds(argument.capture(), anyString());

        // With only fromDate set, the expected upper term is null, leaving the range open above.
        BooleanClause expected = new BooleanClause(
                new TermRangeQuery("dTimeMillis", sdf.format(new Date(filterDef.fromDate)), null, true, true),
                BooleanClause.Occur.MUST);
        MatcherAssert.assertThat(argument.getValue().clauses(),
                IsCollectionContaining.hasItem(expected));
    }

    @Test
    public void testGetReviewIdsAsRolesInStatesWithToDateOnly()
    {
        ReviewFilterDef filterDef = new ReviewFilterDef(FilterKey.INBOX);
        filterDef.toDate = 1363869913758L;
        defaultReviewManager.getMatchingReviewIds(filterDef, "");

        ArgumentCaptor<BooleanQuery> argument = ArgumentCaptor.forClass(BooleanQuery.class);
        verify(reviewItemIndexerMock).findIds(argument.capture(), anyString());

        // With only toDate set, the expected lower term is null, leaving the range open below.
        BooleanClause expected = new BooleanClause(
                new TermRangeQuery("dTimeMillis", null, sdf.format(new Date(filterDef.toDate)), true, true),
                BooleanClause.Occur.MUST);
        MatcherAssert.assertThat(argument.getValue().clauses(),
                IsCollectionContaining.hasItem(expected));
    }

    @Test
    public void testGetReviewIdsAsRolesInStatesWithNoDate()
    {
        ReviewFilterDef filterDef = new ReviewFilterDef(FilterKey.INBOX);
        defaultReviewManager.getMatchingReviewIds(filterDef, "");

        ArgumentCaptor<BooleanQuery> argument = ArgumentCaptor.forClass(BooleanQuery.class);
        verify(reviewItemIndexerMock).findIds(argument.capture(), anyString());

        // The raw Matcher type lets this type matcher be passed to hasItem over the captured
        // clause collection.
        Matcher isATermRangeQuery = instanceOf(TermRangeQuery.class);
        MatcherAssert.assertThat(argument.getValue().clauses(),
                not(IsCollectionContaining.hasItem(isATermRangeQuery)));
    }


    @Test
    public void testOutForReviewResults() throws Exception
    {
        // The fixture builds a real review index; the five reviews share one project and the
        // author argument "npellow", and differ in the remaining arguments.
        final DefaultReviewItemIndexerTestFixture fixture = new DefaultReviewItemIndexerTestFixture();
        try
        {
            final Project proj = fixture.addProject(10, "PROJ");
            fixture.addReview(proj, 1, "npellow", "mquail", "waiting for mod to approve", "", "", Collections.<String>emptySet(), "Approval", new Date(), "fred");
            fixture.addReview(proj, 2, "npellow", "mquail", "waiting for mod to summarise", "", "", Collections.<String>emptySet(), "Review", new Date(), new String[] {"fred"}, new boolean[] {true}, "npellow");
            fixture.addReview(proj, 3, "npellow", null, "waiting for me to summarise", "", "", Collections.<String>emptySet(), "Review", new Date(), new String[] {"fred"}, new boolean[] {true}, "npellow");
            fixture.addReview(proj, 4, "npellow", "mquail", "waiting for reviewers to complete", "", "", Collections.<String>emptySet(), "Review", new Date(), new String[] {"fred", "jim"}, new boolean[] {true, false}, "npellow");
            fixture.addReview(proj, 5, "npellow", null, "waiting for reviewers to complete", "", "", Collections.<String>emptySet(), "Review", new Date(), new String[] {"fred", "jim"}, new boolean[] {true, false}, "npellow");

            // From here the manager queries the fixture's indexer, not the mock set up in setUp.
            defaultReviewManager.setReviewItemIndexer(fixture.start());

            // The filter definitions are built for "npellow", and the OUT_FOR_REVIEW one is run
            // with a null second argument.
            final ReviewFilters filters = new ReviewFilters(new FecruUser("npellow"));
            final Collection<Integer> reviews = defaultReviewManager.getMatchingReviewIds(
                    filters.getFilterDefByKey(FilterKey.OUT_FOR_REVIEW), null);

            // Four of the five reviews must match, and review 3 is the one expected to be left
            // out.
            assertEquals(4, reviews.size());
            assertTrue(!reviews.contains(3));
        }
        finally
        {
            // The fixture is stopped in finally, so it is released even when an assertion fails.
            fixture.stop();
        }
    }

    @After
    public void tearDown() throws Exception
    {

    }
}
