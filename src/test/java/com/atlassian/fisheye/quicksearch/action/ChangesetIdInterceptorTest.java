/*
 * Tests ChangesetIdInterceptor.getRedirectPath, which turns a changeset id typed into quick search
 * into a changeset URL. The searcher is a mock stubbed for a result limit of 2, so the interceptor
 * can tell a single hit from several. The tests expect a URL only when exactly one returned
 * changeset's id equals the typed id. They expect null for no results, for two exact duplicates
 * and for a lone non-exact hit. They also expect null when the scope names no repositories. One
 * test checks instead that the query built is limited to the scope's repositories.
 */
package com.atlassian.fisheye.quicksearch.action;

import com.atlassian.crucible.explorers.ChangeSetPair;
import com.atlassian.fecru.search.common.api.SearchScope;
import com.atlassian.fisheye.web.NavBuilder;
import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.ScmType;
import com.evbevex.fisheye.crossrepo.ChangesetQueryBuilder;
import com.evbevex.fisheye.crossrepo.ChangesetSearcher;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Collections;

import org.hamcrest.core.IsEqual;
import org.junit.Assert;
import org.junit.Test;
import org.mockito.Matchers;
import org.mockito.Mockito;

public class ChangesetIdInterceptorTest
{
    /**
     * Ids chosen so that "12" is a prefix of "123" and "124", which mimics inexact search results.
     */
    private static final ChangeSetPair CS_12 = ChangeSetPair.newInstance("rep1", "12");
    private static final ChangeSetPair CS_123 = ChangeSetPair.newInstance("rep1", "123");
    private static final ChangeSetPair CS_124 = ChangeSetPair.newInstance("rep1", "124");

    private ChangesetSearcher searcher = Mockito.mock(ChangesetSearcher.class);
    private ChangesetIdInterceptor interceptor = new ChangesetIdInterceptor(searcher);

    @Test
    public void testGetRedirectPath_singleResult() throws Exception
    {
        // The limit is matched with eq(2), so the stub answers only when the interceptor asks for
        // at most two results.
        Mockito.when(searcher.getChangesetsForQuery(Matchers.any(ChangesetQueryBuilder.class), Matchers.eq(2))).thenReturn(ImmutableList.of(CS_123));

        final SearchScope scope = SearchScope.builder()
                .withRepositories(FisheyeTestUtil.mockRepoHandle("foo"))
                .build();

        // A single result whose id equals the query gives that changeset's URL, even though the
        // scope's repository is named "foo" and the result's is rep1.
        String redirectPath = interceptor.getRedirectPath("123", scope);
        Assert.assertThat(redirectPath, IsEqual.equalTo(changesetUrl(CS_123)));
    }

    @Test
    public void testGetRedirectPath_twoResultsOneExactMatch() throws Exception
    {
        Mockito.when(searcher.getChangesetsForQuery(Matchers.any(ChangesetQueryBuilder.class), Matchers.eq(2))).thenReturn(ImmutableList.of(CS_12, CS_123));

        final SearchScope scope = SearchScope.builder()
                .withRepositories(FisheyeTestUtil.mockRepoHandle("foo"))
                .build();

        // For "12" with results 12 and 123, only 12 matches exactly, so its URL is returned.
        String redirectPath = interceptor.getRedirectPath("12", scope);
        Assert.assertThat(redirectPath, IsEqual.equalTo(changesetUrl(CS_12)));
    }

    @Test
    public void testGetRedirectPath_twoResultsNoExactMatch() throws Exception
    {
        Mockito.when(searcher.getChangesetsForQuery(Matchers.any(ChangesetQueryBuilder.class), Matchers.eq(2))).thenReturn(ImmutableList.of(CS_124, CS_123));

        final SearchScope scope = SearchScope.builder()
                .withRepositories(FisheyeTestUtil.mockRepoHandle("foo"))
                .build();

        // For "12" with results 124 and 123, neither id equals "12", so null is returned.
        String redirectPath = interceptor.getRedirectPath("12", scope);
        Assert.assertThat(redirectPath, org.hamcrest.Matchers.nullValue());
    }

    /**
     * Underlying search system may not be able to do exact search, e.g. if wildcard search is being used, so more than
     * one result matcher search query.
     */
    @Test
    public void testGetRedirectPath_twoResultsBothExactMatches() throws Exception
    {
        // Two results that both match exactly are ambiguous, and null is expected.
        Mockito.when(searcher.getChangesetsForQuery(Matchers.any(ChangesetQueryBuilder.class), Matchers.eq(2))).thenReturn(ImmutableList.of(CS_12, CS_12));

        final SearchScope scope = SearchScope.builder().build();

        String redirectPath = interceptor.getRedirectPath("12", scope);
        Assert.assertThat(redirectPath, org.hamcrest.Matchers.nullValue());
    }

    @Test
    public void testGetRedirectPath_oneResultsNoExactMatch_svn() throws Exception
    {
        // A single result, 124, for query "12" in an SVN repository is not an exact match, so no
        // redirect is expected.
        Mockito.when(searcher.getChangesetsForQuery(Matchers.any(ChangesetQueryBuilder.class), Matchers.eq(2))).thenReturn(ImmutableList.of(CS_124));

        final SearchScope scope = SearchScope.builder()
                .withRepositories(FisheyeTestUtil.mockRepoHandle("rep1", ScmType.SVN))
                .build();

        String redirectPath = interceptor.getRedirectPath("12", scope);
        Assert.assertThat(redirectPath, org.hamcrest.Matchers.nullValue());
    }

    @Test
    public void testGetRedirectPath_filtersByRepo() throws Exception
    {
        final String csid = "12";
        // The answer asserts on the query itself: it must be a cross-repo query restricted to rep2
        // and rep3 with the given id.
        Mockito.when(searcher.getChangesetsForQuery(Matchers.any(ChangesetQueryBuilder.class), Matchers.anyInt())).thenAnswer(invocation -> {
            ChangesetQueryBuilder query = (ChangesetQueryBuilder) invocation.getArguments()[0];
            Assert.assertThat(query.build(),
                    IsEqual.equalTo(ChangesetQueryBuilder.newCrossRepoBuilder().fromTheseRepos(ImmutableSet.of("rep2", "rep3")).withChangeSetId(csid).build()));

            // Returns an empty list so the call completes after the query check.
            return Collections.emptyList();
        });

        interceptor.getRedirectPath(csid, SearchScope.builder()
                .withRepositories(FisheyeTestUtil.mockRepoHandle("rep2"), FisheyeTestUtil.mockRepoHandle("rep3"))
                .build());

    }

    @Test
    public void testGetRedirectPath_noMatches() throws Exception
    {
        // No results at all also gives null.
        Mockito.when(searcher.getChangesetsForQuery(Matchers.any(ChangesetQueryBuilder.class), Matchers.eq(2))).thenReturn(ImmutableList.of());

        final SearchScope scope = SearchScope.builder()
                .withRepositories(FisheyeTestUtil.mockRepoHandle("foo"))
                .build();

        String redirectPath = interceptor.getRedirectPath("12", scope);
        Assert.assertThat(redirectPath, org.hamcrest.Matchers.nullValue());
    }

    @Test
    public void testGetRedirectPath_noRepoConstraints() throws Exception
    {
        // Nothing is stubbed here; a scope with no repositories is expected to give null.
        final SearchScope scope = SearchScope.builder().build();
        String redirectPath = interceptor.getRedirectPath("12", scope);
        Assert.assertThat(redirectPath, org.hamcrest.Matchers.nullValue());
    }

    /**
     * Builds the expected URL the same way the interceptor is expected to, from the pair's
     * repository and id.
     */
    private String changesetUrl(ChangeSetPair cs) {
        return NavBuilder.changeset(cs.getRepository(), cs.getCsid());
    }
}
