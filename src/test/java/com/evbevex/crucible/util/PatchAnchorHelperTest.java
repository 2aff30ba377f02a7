/*
 * Tests how PatchAnchorHelper ties an uploaded patch to a repository source. A real helper is
 * built over mocked collaborators, and patches hold mocked revisions that are either all added or
 * modified. Single-source tests call anchorPatch and check the result and the patch's anchored
 * state. Multi-source tests call findSourceAndAnchorPatch, and the last one spies on the helper.
 * In that test, per-source stubs of candidate search and revision anchoring decide which source
 * wins.
 */
package com.evbevex.crucible.util;

import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fecru.util.EggTimer;
import com.atlassian.fisheye.user.RecentlyVisitedManager;
import com.evbevex.crucible.model.CrucibleRevision;
import com.evbevex.crucible.model.Patch;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.revision.diff.parser.Parser;
import com.evbevex.crucible.revision.managers.ContentManager;
import com.evbevex.crucible.revision.source.PatchSource;
import com.evbevex.crucible.revision.source.RepositorySource;
import com.evbevex.crucible.revision.source.Source;
import com.evbevex.crucible.upload.UploadItem;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.util.Pair;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.hamcrest.Matchers;
import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyInt;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

public class PatchAnchorHelperTest {

    /**
     * Name the default source reports; the first test checks that the patch records it as its
     * anchor source.
     */
    private static final String SOURCE_NAME = "some-repo";

    private PatchAnchorHelper patchAnchorHelper;
    private EggTimer eggTimer;
    private PatchSource patchSource;
    private RepositorySource source;

    @Before
    public void setUp() throws Exception {

        // Mockito mocks return null, 0 or false from every unstubbed method, so the helper sees
        // empty content and no user unless a test says otherwise.
        final ContentManager contentManager = mock(ContentManager.class);
        final EffectiveUserProvider effectiveUserProvider = mock(EffectiveUserProvider.class);
        final RecentlyVisitedManager recentlyVisitedManager = mock(RecentlyVisitedManager.class);
        this.patchAnchorHelper = new PatchAnchorHelper(contentManager, effectiveUserProvider, recentlyVisitedManager);
        // Its unstubbed methods return false or 0; the unavailable-source test uses the unlimited
        // timer instead.
        this.eggTimer = mock(EggTimer.class);
        this.patchSource = mock(PatchSource.class);
        this.source = mock(RepositorySource.class);

        // Default stubs shared by all tests; a test that stubs isAvailable again overrides this,
        // because the last stubbing wins.
        when(source.getName()).thenReturn(SOURCE_NAME);
        when(source.isAvailable()).thenReturn(true);
    }

    @Test
    public void testAnchorPatch_AddedRevisionsOnly_OneSource_Should_AnchorPatch() throws Exception {

        //                         when
        final CrucibleRevision cr1 = mock(CrucibleRevision.class);
        final CrucibleRevision cr2 = mock(CrucibleRevision.class);
        // Both revisions are added files, so there is no existing content to match them against.
        when(cr1.isAdded()).thenReturn(true);
        when(cr2.isAdded()).thenReturn(true);

        // A real Patch, not a mock, so the tests can read back the anchored flag and anchor source
        // that the helper sets.
        final Patch patch = new Patch(Parser.ParserVersion.V2);
        patch.setId(5);
        patch.setUploadItem(mock(UploadItem.class));
        patch.setFileRevisions(Lists.newArrayList(cr1, cr2));

        //                         when
        final PatchAnchorHelper.PatchAnchorResult result = patchAnchorHelper.anchorPatch(patch, patchSource, source, eggTimer);

        // expect:
        assertTrue(result.worked);
        // With one available source and only added revisions, anchoring is expected to succeed
        // without any content lookup being stubbed.
        assertTrue("Patch should be anchored", patch.isAnchored());
        assertEquals("Patch anchored name should match the only source name given", SOURCE_NAME, patch.getAnchorSource());
    }
    
    @Test
    public void testAnchorPatch_AddedRevisionsOnly_OneUnavailableSource_ShouldNot_AnchorPatch() throws Exception {

        // when:
        when(source.isAvailable()).thenReturn(false);
        final CrucibleRevision cr1 = mock(CrucibleRevision.class);
        final CrucibleRevision cr2 = mock(CrucibleRevision.class);
        when(cr1.isAdded()).thenReturn(true);
        when(cr2.isAdded()).thenReturn(true);

        final Patch patch = new Patch(Parser.ParserVersion.V2);
        patch.setId(5);
        patch.setUploadItem(mock(UploadItem.class));
        patch.setFileRevisions(Lists.newArrayList(cr1, cr2));

        // and:
        final PatchAnchorHelper.PatchAnchorResult result = patchAnchorHelper.anchorPatch(
                patch, patchSource, source,  EggTimer.UNLIMITED_TIMER);

        // and:
        assertFalse("Anchoring must not work", result.worked);
        // The patch must stay unanchored when anchoring fails, not just report failure.
        assertFalse("Patch mustn't be anchored", patch.isAnchored());
    }

    @Test
    public void testAnchorPatch_AddedRevisionsOnly_MultipleSource_ShouldNot_AnchorPatch() throws Exception {

        // when:
        final CrucibleRevision cr1 = mock(CrucibleRevision.class);
        final CrucibleRevision cr2 = mock(CrucibleRevision.class);
        when(cr1.isAdded()).thenReturn(true);
        when(cr2.isAdded()).thenReturn(true);

        final Patch patch = new Patch(Parser.ParserVersion.V2);
        patch.setId(5);
        patch.setUploadItem(mock(UploadItem.class));
        patch.setFileRevisions(Lists.newArrayList(cr1, cr2));

        // and:
        final RepositorySource source2 = mock(RepositorySource.class);
        // Both sources return an engine mock and zero root paths, and no preferred source is
        // passed, so the test expects an error asking the user to pick a repository.
        mockSourceToReturnNothing(source);
        mockSourceToReturnNothing(source2);

        // and:
        final PatchAnchorHelper.PatchAnchorResult result = patchAnchorHelper.findSourceAndAnchorPatch(
                patch, patchSource, Lists.<Source>newArrayList(source, source2), eggTimer, null);

        // expect:
        assertFalse("Anchoring must not work", result.worked);
        assertFalse("Patch mustn't be anchored", patch.isAnchored());
        assertEquals("Patch contains added revisions only. You have to specify repository to which it should be anchored.", result.errorMsg);
    }

    @Test
    public void testAnchorPatch_MultipleSource_ShouldAnchor_WhenSourceIsLastOne() throws Exception {

        // A spy runs the real methods except those that createSourceMock stubs for each source, so
        // only candidate search and revision anchoring are faked.
        final PatchAnchorHelper patchAnchorHelperSpy = spy(patchAnchorHelper);

        // when:
        final CrucibleRevision cr1 = mock(CrucibleRevision.class);
        // A modified revision, unlike the added-only cases above, makes the helper look for a
        // matching source.
        when(cr1.isModified()).thenReturn(true);

        final Patch patch = new Patch(Parser.ParserVersion.V2);
        final Review review = mock(Review.class);
        final Project project = mock(Project.class);
        patch.setId(5);
        patch.setUploadItem(mock(UploadItem.class));
        patch.setFileRevisions(Lists.newArrayList(cr1));
        patch.setReview(review);

        when(review.getProject()).thenReturn(project);
        // No content roots for any repository name, so no root-path narrowing applies.
        when(project.getAllContentRootsForRep(anyString())).thenReturn(new ArrayList<>());

        // Only the last of the five sources is stubbed to find a candidate. mainSource is also
        // passed as the final argument, so the test expects the search to move past it to target.
        final RepositorySource mainSource = createSourceMock(patchAnchorHelperSpy, "main", false);
        final RepositorySource dummySource1 = createSourceMock(patchAnchorHelperSpy, "dummy1", false);
        final RepositorySource dummySource2 = createSourceMock(patchAnchorHelperSpy, "dummy2", false);
        final RepositorySource dummySource3 = createSourceMock(patchAnchorHelperSpy, "dummy3", false);
        final RepositorySource targetSource = createSourceMock(patchAnchorHelperSpy, "target", true);

        // and:
        final PatchAnchorHelper.PatchAnchorResult result = patchAnchorHelperSpy.findSourceAndAnchorPatch(
                patch,
                patchSource,
                Lists.<Source>newArrayList(mainSource, dummySource1, dummySource2, dummySource3, targetSource),
                eggTimer,
                mainSource);

        // expect:
        assertThat(result.anchorSource, Matchers.equalTo(targetSource));
    }

    /**
     * Stubs the spy per source; eq(mock) makes each stub match only calls for this source, so five
     * sources can hold different answers at once.
     */
    private RepositorySource createSourceMock(final PatchAnchorHelper helperSpy, final String name, final boolean shouldFindAny) throws IOException {
        final RepositorySource mock = mock(RepositorySource.class);
        when(mock.getName()).thenReturn(name);
        when(mock.isAvailable()).thenReturn(true);
        if (shouldFindAny) {
            // doReturn().when() stubs the spy without calling the real method while stubbing. The
            // candidate path and the number 123 are arbitrary but non-null, which marks a found
            // match.
            doReturn(new PatchAnchorHelper.AnchorCandidate(mock, "test/path", 123))
                    .when(helperSpy).getBestAnchorCandidateForRepo(eq(mock), any(Patch.class), any(EggTimer.class));

            // Once a candidate is found, anchoring the revisions into this source reports success
            // with this source as anchorSource.
            doReturn(PatchAnchorHelper.PatchAnchorResult.success(mock))
                    .when(helperSpy).anchorPatchRevisions(any(Patch.class), any(PatchSource.class), eq(mock), anyInt(), anyString());
        } else {
            // A null candidate means this source has nothing that matches the patch.
            doReturn(null)
                    .when(helperSpy).getBestAnchorCandidateForRepo(eq(mock), any(Patch.class), any(EggTimer.class));

            // Stubbed so that, if reached, this source yields an error result rather than falling
            // through to the real anchoring code.
            doReturn(PatchAnchorHelper.PatchAnchorResult.error(mock, "Not anchored"))
                    .when(helperSpy).anchorPatchRevisions(any(Patch.class), any(PatchSource.class), eq(mock), anyInt(), anyString());
        }
        return mock;
    }

    private void mockSourceToReturnNothing(final RepositorySource source) throws IOException {
        final RepositoryEngine engine = mock(RepositoryEngine.class);
        when(source.getRepoEngine()).thenReturn(engine);
        // Any arguments give a pair of 0 and an empty map, so the source reports no root paths to
        // search.
        when(source.getRootPaths(any(), any())).thenReturn(Pair.newInstance(0, Collections.emptyMap()));
    }
}
