/*
 * Tests that RSSReviewQueryAction turns its filter, completion, reviewer and title settings into a
 * ReviewFilterDef and passes it, with the title, to ReviewManager.getMatchingReviews. Each test
 * starts from a blank database and a reset UserActionManager, and uses a mocked ReviewManager
 * whose call is checked with a custom argument matcher. A mocked UserManager builds a user on
 * demand for any name, so the action can resolve a reviewer name without stored users. The
 * database is dropped after each test.
 */
package com.atlassian.crucible.actions;

import com.atlassian.fecru.user.FecruUser;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.model.managers.UserActionManager;
import com.evbevex.crucible.util.UseTestSpringContextTestCase;
import com.evbevex.crucible.view.reviewfilters.ReviewFilterDef;
import com.evbevex.crucible.view.reviewfilters.ReviewFilters;
import com.evbevex.dbutils.ModelUtils;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentMatcher;
import org.mockito.Mockito;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

public class RSSReviewQueryActionTest extends UseTestSpringContextTestCase  {
    private ModelUtils mu;
    private ReviewManager reviewManager;
    private UserManager userManager;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh blank database, and tearDown destroys it again.
        mu = new ModelUtils();
        mu.createBlankDB();

        UserActionManager.resetForTests();

        reviewManager = Mockito.mock(ReviewManager.class);
        userManager = Mockito.mock(UserManager.class);
        // The answer builds a new FecruUser from the requested name on every call, so any name
        // resolves and no user setup is needed.
        Mockito.when(userManager.getUser(Mockito.anyString())).thenAnswer(new Answer<FecruUser>() {
            @Override
            public FecruUser answer(InvocationOnMock invocation) throws Throwable {
                return new FecruUser((String) invocation.getArguments()[0]);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        mu.destroyDB();
    }

    @Test
    public void testGetFilterNameCustomFilter() throws Exception {
        // The mock returns a new instance on every call, so the matcher below compares the
        // reviewer with equals rather than by identity.
        final FecruUser reviewer = userManager.getUser("peter");

        RSSReviewQueryAction action = new RSSReviewQueryAction();
        SpringContext.autowireObject(action);
        action.setUserManager(userManager);
        action.setReviewManager(reviewManager);
        action.setFilter("custom");
        action.setComplete(true);
        action.setReviewer("peter");
        action.setTitle("sampleTitle");

        // Only the arguments passed to getMatchingReviews are checked; the return value is
        // ignored.
        action.getFilteredReviewDetails();

        Mockito.verify(reviewManager).getMatchingReviews(
                Mockito.argThat(new ArgumentMatcher<ReviewFilterDef>() {
                    @Override
                    public boolean matches(Object o) {
                        // matches receives a plain Object, so the type check guards the cast
                        // below.
                        if (!(o instanceof ReviewFilterDef))
                            return false;

                        final ReviewFilterDef filter = (ReviewFilterDef)o;

                        return filter.id == ReviewFilters.FilterKey.CUSTOM
                                && filter.complete
                                && filter.reviewer.equals(reviewer);
                    }
                }),
                Mockito.eq("sampleTitle"));
    }

    @Test
    public void testGetFilterNameCustomFilterAllComplete() throws Exception {
        // No UserManager is set here, since no reviewer name has to be resolved.
        RSSReviewQueryAction action = new RSSReviewQueryAction();
        SpringContext.autowireObject(action);
        action.setReviewManager(reviewManager);
        action.setFilter("custom");
        action.setComplete(true);
        action.setReviewer(null);
        action.setTitle("sampleTitle");

        action.getFilteredReviewDetails();

        Mockito.verify(reviewManager).getMatchingReviews(
                Mockito.argThat(new ArgumentMatcher<ReviewFilterDef>() {
                    @Override
                    public boolean matches(Object o) {
                        if (!(o instanceof ReviewFilterDef))
                            return false;

                        final ReviewFilterDef filter = (ReviewFilterDef)o;

                        // With complete set but no reviewer, the expected filter carries the flag
                        // as allReviewersComplete while complete and reviewer stay null, unlike
                        // the previous test.
                        return filter.id == ReviewFilters.FilterKey.CUSTOM
                                && filter.allReviewersComplete
                                && filter.complete == null
                                && filter.reviewer == null;
                    }
                }),
                Mockito.eq("sampleTitle"));
    }
}
