/*
 * Exercises the patch anchoring action against one named repository, with search on and the
 * all-repositories option off. setUp wires mocks so any patch id gives a patch whose review has
 * the REVIEW_STATE state type, and review permission checks always pass. The anchoring itself is
 * delegated to a mocked PatchAnchorHelper whose result each test chooses. After execute, the tests
 * read the outcome back from the action: the success flag, the error message, the candidate roots
 * and the review's default source.
 */
package com.atlassian.crucible.actions.create;

import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fecru.util.EggTimer;
import com.atlassian.fisheye.spi.impl.DummyTxTemplate;
import com.evbevex.crucible.model.Patch;
import com.evbevex.crucible.model.PermaIdKey;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.State;
import com.evbevex.crucible.model.managers.PatchManager;
import com.evbevex.crucible.model.managers.PermissionManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.model.managers.StateManager;
import com.evbevex.crucible.model.managers.UserActionManager;
import com.evbevex.crucible.revision.source.PatchSource;
import com.evbevex.crucible.revision.source.RepositorySource;
import com.evbevex.crucible.revision.source.Source;
import com.evbevex.crucible.revision.source.SourceFactory;
import com.evbevex.crucible.util.PatchAnchorHelper;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.util.Pair;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.Matchers.equalTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class AnchorPatchAjaxActionTest
{
    private AnchorPatchAjaxAction anchorPatchAjaxAction;
    private PatchAnchorHelper patchAnchorHelper;
    private SourceFactory sourceFactory;

    @Before
    public void setUp() throws Exception
    {
        patchAnchorHelper = mock(PatchAnchorHelper.class);
        sourceFactory = mock(SourceFactory.class);

        PermissionManager permissionManager = mock(PermissionManager.class);
        // Grants every review action on any review, so permissions never stop a test.
        when(permissionManager.canEffectivePrincipalDoReviewAction((Review)any(),
                                                                   (UserActionManager.Action)any())).thenReturn(true);
        
        State state = new State();
        // This review object is shared by the review manager and the patch mock, so both lookup
        // paths lead to the same review and its state.
        state.setStateType(StateManager.States.REVIEW_STATE);
        Review review = new Review();
        review.setState(state);
        ReviewManager reviewManager = mock(ReviewManager.class);
        // Any perma id returns the review, so the value passed to setPermaKeyProject below does
        // not affect the lookup.
        when(reviewManager.getReviewByPermaId((PermaIdKey) any())).thenReturn(review);
        
        PatchManager patchManager = mock(PatchManager.class);
        Patch patch = mock(Patch.class);
        when(patch.getReview()).thenReturn(review);

        // Any patch id returns the mocked patch, whose getReview gives the shared review.
        when(patchManager.getPatchById((Integer)any())).thenReturn(patch);

        // The helper, permission manager and patch manager go in through the constructor; the
        // remaining collaborators are set through setters.
        anchorPatchAjaxAction = new AnchorPatchAjaxAction(patchAnchorHelper,permissionManager,patchManager);
        anchorPatchAjaxAction.setSourceFactory(sourceFactory);
        anchorPatchAjaxAction.setReviewManager(reviewManager);
        anchorPatchAjaxAction.setTxTemplate(new DummyTxTemplate());
        anchorPatchAjaxAction.setEffectiveUserProvider(mock(EffectiveUserProvider.class));
        anchorPatchAjaxAction.setPermaKeyProject("keyProject");
    }

    @Test
    public void testSearchWithOneSearchRepoSuccess() throws Exception
    {
        String sourceName = "some";
        
        // Same flag setup in all three tests: a single named source, search on, and no candidate
        // paths requested.
        anchorPatchAjaxAction.setAllrepos(false);
        anchorPatchAjaxAction.setShowCandidatePaths(false);
        anchorPatchAjaxAction.setSearch(true);
        anchorPatchAjaxAction.setAnchorSource(sourceName);
        
        RepositorySource source = mock(RepositorySource.class);
        PatchAnchorHelper.PatchAnchorResult success = PatchAnchorHelper.PatchAnchorResult.success(source);

        // eq(sourceName) means only the configured source name resolves; any other name returns
        // null from the mock.
        when(sourceFactory.getSource(eq(sourceName),(Principal) any())).thenReturn(source);
        // Stubbed with eq(source), so the success result is returned only if the action passes on
        // the exact source it looked up; otherwise the mock returns null.
        when(patchAnchorHelper.anchorPatch((Patch)any(),(PatchSource) any(),(Source)eq(source),(EggTimer)any())).thenReturn(success);

        anchorPatchAjaxAction.execute();
        // Set from the helper's success result.
        boolean result = anchorPatchAjaxAction.isAnchorSucceeded();
        assertTrue(result);
    }


    @Test
    public void testSearchWithOneSearchRepoError() throws Exception
    {
        String sourceName = "some";
        String errorMsg = "errorMsg";
        
        anchorPatchAjaxAction.setAllrepos(false);
        anchorPatchAjaxAction.setShowCandidatePaths(false);
        anchorPatchAjaxAction.setSearch(true);
        anchorPatchAjaxAction.setAnchorSource(sourceName);

        RepositorySource source = mock(RepositorySource.class);

        // The helper reports failure with this message; the action must expose it unchanged
        // through getErrorMsg.
        PatchAnchorHelper.PatchAnchorResult error = PatchAnchorHelper.PatchAnchorResult.error(errorMsg);

        when(sourceFactory.getSource(eq(sourceName),(Principal) any())).thenReturn(source);
        when(patchAnchorHelper.anchorPatch((Patch)any(),(PatchSource) any(),(Source)eq(source),(EggTimer)any())).thenReturn(error);

        anchorPatchAjaxAction.execute();

        boolean result = anchorPatchAjaxAction.isAnchorSucceeded();
        String resultErrorMsg = anchorPatchAjaxAction.getErrorMsg();
        // isEmpty is called on the result below, so the action must return a non-null list after
        // an error, and an empty one here.
        List<Pair<Path, Integer>> candidateRoots = anchorPatchAjaxAction.getCandidateRoots();

        assertFalse(result);
        assertTrue(candidateRoots.isEmpty());
        assertEquals(errorMsg,resultErrorMsg);
    }


    @Test
    public void testAnchorSuccessUpdatesDefaultSource() throws Exception {
        // given
        String sourceName = "anotherSource";

        anchorPatchAjaxAction.setAllrepos(false);
        anchorPatchAjaxAction.setShowCandidatePaths(false);
        anchorPatchAjaxAction.setSearch(true);
        anchorPatchAjaxAction.setAnchorSource(sourceName);

        RepositorySource source = mock(RepositorySource.class);
        // Stubbed because the review's default source is expected to be set from the name of the
        // source that anchored the patch.
        when(source.getName()).thenReturn(sourceName);
        PatchAnchorHelper.PatchAnchorResult success = PatchAnchorHelper.PatchAnchorResult.success(source);

        when(sourceFactory.getSource(eq(sourceName), (Principal) any())).thenReturn(source);
        when(patchAnchorHelper.anchorPatch((Patch) any(), (PatchSource) any(), (Source) eq(source), (EggTimer) any())).thenReturn(success);

        // Precondition: the review starts with no default source, so the final assertion reflects
        // what execute did.
        assertNull(anchorPatchAjaxAction.getReview().getDefaultSource());

        // when
        anchorPatchAjaxAction.execute();

        // then
        assertTrue(anchorPatchAjaxAction.isAnchorSucceeded());
        // After a successful anchor, the review's default source is "anotherSource", the name of
        // the source that was used.
        assertThat(anchorPatchAjaxAction.getReview().getDefaultSource(), equalTo(sourceName));
    }
}
