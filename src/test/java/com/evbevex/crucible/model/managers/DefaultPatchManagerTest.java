/*
 * Unit tests for DefaultPatchManager that build it directly from a mocked PatchDAO and a mocked
 * EffectiveUserProvider, with no Spring context or database. Each test stubs the DAO, calls one
 * manager method and checks the result by object identity, by verifying a DAO call, or by the
 * message of a thrown PatchException. They cover lookup by id, resolving a patch from a
 * CrucibleRevision depending on its source, finding and deleting a review's patches, and two cases
 * in which transferPatchToExistingSource refuses to append.
 */
package com.evbevex.crucible.model.managers;

import com.atlassian.fecru.user.EffectiveUserProvider;
import com.evbevex.crucible.model.CrucibleRevision;
import com.evbevex.crucible.model.Patch;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.StoredPath;
import com.evbevex.crucible.model.dao.PatchDAO;
import com.evbevex.crucible.revision.diff.PatchException;
import com.evbevex.crucible.revision.diff.parser.Parser;
import com.evbevex.crucible.revision.source.PatchSource;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Matchers;
import org.mockito.Mockito;
import org.mockito.internal.verification.VerificationModeFactory;

/**
 * Testing of DefaultPatchManager.
 */
public class DefaultPatchManagerTest {
    /**
     * Shared across tests only to fill the path argument when constructing a CrucibleRevision.
     */
    private static final StoredPath MOCK_STORED_PATH = new StoredPath();

    private PatchManager patchManager;
    private PatchDAO patchDAO;

    /**
     * New mocks are made before every test, so stubbings and recorded calls never carry over
     * between tests.
     */
    @Before
    public void setUp() throws Exception {
        patchDAO = Mockito.mock(PatchDAO.class);
        EffectiveUserProvider userProvider = Mockito.mock(EffectiveUserProvider.class);
        patchManager = new DefaultPatchManager(patchDAO, userProvider);
    }

    /**
     * assertSame checks that the manager hands back the very object the DAO returned for id 5.
     */
    @Test
    public void testGetPatchById() throws Exception {
        Integer id = 5;
        Patch patch = new Patch(Parser.ParserVersion.V2);

        Mockito.when(patchDAO.getPatchById(Matchers.eq(id))).thenReturn(patch);

        Patch result = patchManager.getPatchById(id);

        Assert.assertSame(patch, result);
    }

    /**
     * The DAO is stubbed to return a patch for id 3, and the revision string starts with 3, yet
     * findPatch must return null for an UPLOAD source, so this source is not resolved to a patch.
     */
    @Test
    public void testFindPatchWhenRevisionSourceStartsWithUploadSpace() throws Exception {
        Integer id = 3;
        CrucibleRevision revision = new CrucibleRevision("UPLOAD::3", MOCK_STORED_PATH, id + ":4:5:6", "name", new Date());
        Patch patch = new Patch(Parser.ParserVersion.V2);

        Mockito.when(patchDAO.getPatchById(Matchers.eq(id))).thenReturn(patch);

        Patch result = patchManager.findPatch(revision);

        Assert.assertNull(result);
    }

    /**
     * Here the source is PATCH, and both the source and the revision string carry 3, matching the
     * stubbed id, so the stubbed patch itself must be returned.
     */
    @Test
    public void testFindPatchWhenRevisionSourceStartsWithPatchSpace() throws Exception {
        Integer id = 3;
        CrucibleRevision revision = new CrucibleRevision("PATCH::3", MOCK_STORED_PATH, id + ":4:F", "name", new Date());
        Patch patch = new Patch(Parser.ParserVersion.V2);

        Mockito.when(patchDAO.getPatchById(Matchers.eq(id))).thenReturn(patch);

        Patch result = patchManager.findPatch(revision);

        Assert.assertSame(patch, result);
    }

    /**
     * The manager must pass through the DAO's list instance unchanged, which assertSame checks.
     */
    @Test
    public void testFindReviewPatches() throws Exception {
        Review review = new Review();
        Patch patch1 = new Patch(Parser.ParserVersion.V2);
        Patch patch2 = new Patch(Parser.ParserVersion.V2);
        List<Patch> patches = (List<Patch>) Lists.newArrayList(patch1, patch2);

        Mockito.when(patchDAO.findReviewPatches(Matchers.eq(review))).thenReturn(patches);

        List<Patch> result = patchManager.findReviewPatches(review);

        Assert.assertSame(patches, result);
    }

    /**
     * findReviewPatches is stubbed, but the test checks only that the DAO's deleteReviewPatches is
     * called exactly once with this review.
     */
    @Test
    public void testDeleteReviewPatches() throws Exception {
        Review review = new Review();
        Patch patch1 = new Patch(Parser.ParserVersion.V2);
        Patch patch2 = new Patch(Parser.ParserVersion.V2);
        List<Patch> patches = (List<Patch>) Lists.newArrayList(patch1, patch2);

        Mockito.when(patchDAO.findReviewPatches(Matchers.eq(review))).thenReturn(patches);

        patchManager.deleteReviewPatches(review);

        Mockito.verify(patchDAO, VerificationModeFactory.times(1)).deleteReviewPatches(Matchers.eq(review));
    }


    /**
     * The DAO reports one existing patch, id 123, for any source string; that existing patch is
     * unanchored while the new one is anchored, so the transfer must throw. Assert.fail sits
     * inside the try, and its AssertionError is not a PatchException, so a call that returns
     * normally fails the test.
     */
    @Test
    public void testTransferPatchToExistingSourceWhenExistingPatchIsNotAnchored() throws Exception {
        Patch patch = new Patch(Parser.ParserVersion.V2);
        patch.setAnchored(true);

        Patch existingPatch = new Patch(Parser.ParserVersion.V2);
        existingPatch.setAnchored(false);

        PatchSource existingSource = Mockito.mock(PatchSource.class);

        Mockito.when(patchDAO.getPatchIdsForSource(Matchers.anyString())).thenReturn(Collections.singleton(123));
        Mockito.when(patchDAO.getPatchById(123)).thenReturn(existingPatch);

        try {
            patchManager.transferPatchToExistingSource(patch, existingSource);
            Assert.fail("Expected a PatchException");
        } catch (PatchException e) {
            Assert.assertThat(e.getMessage(), org.hamcrest.Matchers.equalTo("Cannot append to an unanchored patch."));
        }
    }

    /**
     * Both patches are anchored but to different anchor sources, "some" and "some2", which must be
     * rejected with a different message than the unanchored case.
     */
    @Test
    public void testTransferPatchToExistingSourceWhenAnchorSourcesMismatch() throws Exception {
        Patch patch = new Patch(Parser.ParserVersion.V2);
        patch.setAnchored(true);
        patch.setAnchorSource("some");

        Patch existingPatch = new Patch(Parser.ParserVersion.V2);
        existingPatch.setAnchored(true);
        existingPatch.setAnchorSource("some2");

        PatchSource existingSource = Mockito.mock(PatchSource.class);

        Mockito.when(patchDAO.getPatchIdsForSource(Matchers.anyString())).thenReturn(Collections.singleton(123));
        Mockito.when(patchDAO.getPatchById(123)).thenReturn(existingPatch);

        try {
            patchManager.transferPatchToExistingSource(patch, existingSource);
            Assert.fail("Expected a PatchException");
        } catch (PatchException e) {
            Assert.assertThat(e.getMessage(), org.hamcrest.Matchers.equalTo("Cannot append to a patch anchored to a different repository."));
        }
    }
}
