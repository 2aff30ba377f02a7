/*
 * Integration tests for FRXDO, the per-file view object built from a review's
 * FileRevisionExtraInfo and its list of revisions. testAnchoring adds patches to reviews through
 * the review service with no anchor, a full anchor and a partial anchor, and checks the patch and
 * anchor flags on each file. testIsBinary builds one FRXDO over an frx whose revisions, deletion
 * flag, stored path and "binary" details are changed step by step, and checks the path, deleted,
 * binary and text results after each step. These two tests run inside a Hibernate transaction that
 * they force to roll back at the end. testSbsDiffNotOverriddenWhenAddRevision uses only mocks and
 * checks how the requested side-by-side flag and the effective one respond when revisions are
 * swapped and the diff is reset.
 */
package com.evbevex.crucible.view;

import com.atlassian.crucible.spi.PermId;
import com.atlassian.crucible.spi.data.AnchorData;
import com.atlassian.crucible.spi.data.ReviewData;
import com.atlassian.crucible.testutil.MockFrxRevisionBuilder;
import com.atlassian.fecru.security.CurrentUserPermissions;
import com.atlassian.fecru.user.UserProfileManager;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.CrucibleRevision;
import com.evbevex.crucible.model.FRXRevision;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.StoredPathFactoryTestHelper;
import com.evbevex.crucible.model.managers.FileRevisionManager;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.crucible.model.managers.UnreadFileManager;
import com.evbevex.crucible.model.managers.UnreadManager;
import com.evbevex.crucible.revision.managers.ContentManager;
import com.evbevex.crucible.revision.source.Source;
import com.evbevex.crucible.revision.source.SourceFactory;
import com.evbevex.crucible.spi.ServiceTestBase;
import com.evbevex.dbutils.ModelUtils;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * reviewManager, reviewService, contentManager, txTemplate, sourceFactory and currentCrucibleUser
 * are not declared here, so they are inherited from ServiceTestBase.
 */
public class FRXDOIntegrationTest extends ServiceTestBase
{
    /**
     * These three managers are passed straight into the FRXDO constructor in testIsBinary; setUp
     * creates new ones before each test.
     */
    private UnreadManager unreadManager;
    private UnreadFileManager unreadFileManager;
    private UserProfileManager userProfileManager;

    /**
     * Runs before each test and creates a project named "Test Project" with key "TP" through the
     * shared project manager.
     */
    @Before
    public void setUp() throws Exception {
        ProjectManager projectManager = ModelUtils.getProjectManager();
        projectManager.createProject("Test Project", "TP");

        unreadManager = new UnreadManager();
        unreadFileManager = new UnreadFileManager();
        // The profile manager comes from the Spring context, so the context must be running before
        // this setup executes.
        userProfileManager = (UserProfileManager) SpringContext.getComponentByClass(UserProfileManager.class);
    }

    /**
     * All three reviews are created in one transaction, and the same anchorData object is reused
     * for the second and third patches.
     */
    @Test
    public void testAnchoring() throws Exception {
        // Start a tx
        HibernateUtil.beginTransaction();

        // Create a review
        ProjectManager pm = ModelUtils.getProjectManager();
        // The review is created with default settings, then the current user is set as both
        // creator and author.
        Review review = reviewManager.createReviewWithDefaults(pm, pm.getDefaultProject(), "My Unanchored Patch Review", currentCrucibleUser);
        review.setCreator(currentCrucibleUser);
        review.setAuthor(currentCrucibleUser);

        // Add an unanchored patch
        File file = new File(FisheyeTestEnv.WORKSPACE_DIR, "test/cru-testfiles/spi/anchor.patch");
        // The whole patch file is copied into memory; new String(byte[]) below decodes it with the
        // platform default charset.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FileInputStream fis = new FileInputStream(file);
        IOUtils.copy(fis, baos);
        // The review service addresses reviews by perm id, so the review's perma id is wrapped in
        // a typed PermId.
        PermId<ReviewData> permaId = new PermId<ReviewData>(review.getPermaId());
        reviewService.addPatchToReview(permaId, new String(baos.toByteArray()));
        // The review is fetched again by id so that getFrxs returns the file revisions the service
        // added.
        review = reviewManager.getReviewById(review.getId());

        // Check the revisions
        for (FileRevisionExtraInfo frx : review.getFrxs())
        {
            // Make the FRXDO
            FRXDO frxDO = contentManager.makeFRXDO(
                    frx,
                    currentCrucibleUser,
                    txTemplate.getEffectivePrincipal(),
                    mock(CurrentUserPermissions.class),
                    null,
                    false,
                    false,
                    false);
            // With no AnchorData, every file is expected to be a patch with no anchored source
            // name and no anchor failure.
            assertTrue(frxDO.isPatch());
            assertEquals(null, frxDO.getAnchoredSourceName());
            assertFalse(frxDO.isAnchorFailure());
        }

        // Create another review
        review = reviewManager.createReviewWithDefaults(pm, pm.getDefaultProject(), "My Anchored Patch Review", currentCrucibleUser);
        review.setCreator(currentCrucibleUser);
        review.setAuthor(currentCrucibleUser);

        // Add an anchored patch
        permaId = new PermId<ReviewData>(review.getPermaId());
        // "cvs" is the source name the patch is anchored against, and the test expects it back
        // from getAnchoredSourceName.
        AnchorData anchorData = new AnchorData("cvs");
        // baos still holds the anchor.patch bytes, so this review gets the same patch, this time
        // with an anchor.
        reviewService.addPatchToReview(permaId, new String(baos.toByteArray()), anchorData);
        review = reviewManager.getReviewById(review.getId());
        // Check the revisions
        for (FileRevisionExtraInfo frx : review.getFrxs())
        {
            // Make the FRXDO
            FRXDO frxDO = contentManager.makeFRXDO(
                    frx,
                    currentCrucibleUser,
                    txTemplate.getEffectivePrincipal(),
                    mock(CurrentUserPermissions.class),
                    null,
                    false,
                    false,
                    false);
            assertTrue(frxDO.isPatch());
            assertEquals("cvs", frxDO.getAnchoredSourceName());
            assertFalse(frxDO.isAnchorFailure());
        }

        // Create another review
        review = reviewManager.createReviewWithDefaults(pm, pm.getDefaultProject(), "My Half Anchored Patch Review", currentCrucibleUser);
        review.setCreator(currentCrucibleUser);
        review.setAuthor(currentCrucibleUser);

        // Add a partially anchored patch
        file = new File(FisheyeTestEnv.WORKSPACE_DIR, "test/cru-testfiles/spi/half-anchor.patch");
        baos = new ByteArrayOutputStream();
        fis = new FileInputStream(file);
        IOUtils.copy(fis, baos);
        permaId = new PermId<ReviewData>(review.getPermaId());
        reviewService.addPatchToReview(permaId, new String(baos.toByteArray()), anchorData);
        review = reviewManager.getReviewById(review.getId());
        // Check the revisions
        for (FileRevisionExtraInfo frx : review.getFrxs())
        {
            // Make the FRXDO
            FRXDO frxDO = contentManager.makeFRXDO(
                    frx,
                    currentCrucibleUser,
                    txTemplate.getEffectivePrincipal(),
                    mock(CurrentUserPermissions.class),
                    null,
                    false,
                    false,
                    false);
            assertTrue(frxDO.isPatch());
            // Only the file named "an-unknown-file" is expected to fail anchoring; every file
            // still reports "cvs" as its anchored source, so the source name is kept even when
            // anchoring fails.
            if ("an-unknown-file".equals(frxDO.getFePath().getName()))
            {
                assertEquals("cvs", frxDO.getAnchoredSourceName());
                assertTrue(frxDO.isAnchorFailure());
            }
            else
            {
                assertEquals("cvs", frxDO.getAnchoredSourceName());
                assertFalse(frxDO.isAnchorFailure());
            }
        }

        // Force the tx to rollback
        HibernateUtil.forceRollbackTransaction();
    }

    /**
     * One frx is reused for every case; frxdo3 is built once and then checked again after each
     * change, so the assertions expect it to read the frx's current revisions and details, not a
     * copy taken at construction.
     */
    @Test
    public void testIsBinary() throws Exception {
        // Create a review
        String path = "CRUC-729/file.ext";
        HibernateUtil.beginTransaction();
        ProjectManager pm = ModelUtils.getProjectManager();
        Review review = reviewManager.createReviewWithDefaults(pm, pm.getDefaultProject(), "My Review",
                txTemplate.getEffectiveCrucibleUser());
        // Need a source
        Source source = sourceFactory.getSource("svn", txTemplate.getEffectiveUserLogin());
        // The to revision is revision 7 of the path, loaded through the svn source.
        CrucibleRevision to = contentManager.getCrucibleRevision(source, new RevInfoKey(new Path("CRUC-729/file.ext"), "7"));
        // Add a revision
        FileRevisionExtraInfo frxInfo = review.addRevision(to);
        // Flags passed to each FRXDO below
        final boolean includeFileRemovedLines = false;
        // These flags stay the same for every FRXDO built in this test.
        final boolean ensureUserProfilesExist = false;
        final boolean sidebysideEnabled = true;
        // Index 0 puts revision 6 in front of the other revisions, so once the old from revision
        // is removed, revision 6 becomes the from revision.
        CrucibleRevision revToRemove = frxInfo.getFromRevision();
        frxInfo.addRevision(0,
                            contentManager.getCrucibleRevision(source, new RevInfoKey(new Path("CRUC-729/file.ext"), "6")));
        frxInfo.removeRevision(revToRemove);
        FRXDO frxdo = new FRXDO(contentManager,
                                unreadManager,
                                unreadFileManager,
                                userProfileManager,
                                frxInfo,
                                currentCrucibleUser,
                                txTemplate.getEffectiveUserLogin(),
                                mock(CurrentUserPermissions.class),
                                null,
                                includeFileRemovedLines,
                                ensureUserProfilesExist,
                                sourceFactory,
                                sidebysideEnabled,
                                true
        );

        // From revision 6 to revision 7
        assertEquals("CRUC-729/file.ext", frxdo.getPath());
        // These asserts cover the 6 to 7 pair.
        assertFalse(frxdo.isDir());
        assertFalse(frxdo.isDeleted());
        // This should be a binary file
        assertTrue(frxdo.isBinary());
        assertFalse(frxdo.isText());

        // Swap the from rev to revision 5 and the to rev to revision 6
        revToRemove = frxInfo.getFromRevision();
        // The from revision becomes 5; then the old to revision is removed and revision 6 is
        // appended at index size(), the end of the list, which makes it the file (to) revision.
        frxInfo.addRevision(0,
                            contentManager.getCrucibleRevision(source, new RevInfoKey(new Path("CRUC-729/file.ext"), "5")));
        frxInfo.removeRevision(revToRemove);
        revToRemove = frxInfo.getFileRevision();
        frxInfo.removeRevision(revToRemove);
        frxInfo.addRevision(frxInfo.getFrxRevisions().size(),
                            contentManager.getCrucibleRevision(source, new RevInfoKey(new Path("CRUC-729/file.ext"), "6")));
        FRXDO frxdo1 = new FRXDO(contentManager,
                                 unreadManager,
                                 unreadFileManager,
                                 userProfileManager,
                                 frxInfo,
                                 currentCrucibleUser,
                                 txTemplate.getEffectiveUserLogin(),
                                 mock(CurrentUserPermissions.class),
                                 null,
                                 includeFileRemovedLines,
                                 ensureUserProfilesExist,
                                 sourceFactory,
                                 sidebysideEnabled,
                                 true
        );

        // These asserts cover the 5 to 6 pair, again expected to be binary.
        assertEquals("CRUC-729/file.ext", frxdo1.getPath());
        assertFalse(frxdo1.isDir());
        assertFalse(frxdo1.isDeleted());
        // This should be a binary file
        assertTrue(frxdo1.isBinary());
        assertFalse(frxdo1.isText());

        // Swap the from rev to revision 5 and the to rev to revision 7
        revToRemove = frxInfo.getFromRevision();
        // The from revision becomes 5 again; here the new to revision 7 is appended before the old
        // to revision is removed, so the list ends as 5 then 7.
        frxInfo.addRevision(0,
                            contentManager.getCrucibleRevision(source, new RevInfoKey(new Path("CRUC-729/file.ext"), "5")));
        frxInfo.removeRevision(revToRemove);
        revToRemove = frxInfo.getFileRevision();
        frxInfo.addRevision(frxInfo.getFrxRevisions().size(),
                            contentManager.getCrucibleRevision(source, new RevInfoKey(new Path("CRUC-729/file.ext"), "7")));
        frxInfo.removeRevision(revToRemove);
        FRXDO frxdo2 = new FRXDO(contentManager,
                                 unreadManager,
                                 unreadFileManager,
                                 userProfileManager,
                                 frxInfo,
                                 currentCrucibleUser,
                                 txTemplate.getEffectiveUserLogin(),
                                 mock(CurrentUserPermissions.class),
                                 null,
                                 includeFileRemovedLines,
                                 ensureUserProfilesExist,
                                 sourceFactory,
                                 sidebysideEnabled,
                                 true
        );

        assertEquals("CRUC-729/file.ext", frxdo2.getPath());
        assertFalse(frxdo2.isDir());
        assertFalse(frxdo2.isDeleted());
        // For the same path, the 5 to 7 pair is expected to be text while the 6 to 7 and 5 to 6
        // pairs were binary, so the result depends on the revisions chosen, not on the path alone.
        assertFalse(frxdo2.isBinary());
        assertTrue(frxdo2.isText());

        // Now use revisions with a binary detail.
        // First add to and from revisions where binary=true
        String toRevPath = "fred/jim/file.txt";
        // These revisions are created directly rather than loaded from a source, so their deletion
        // flag, details map and stored path can be set freely below.
        final CrucibleRevision toRev = FileRevisionManager.createRevision("svn", toRevPath, "1234", "1234", new Date());
        final CrucibleRevision fromRev = FileRevisionManager.createRevision("svn", toRevPath, "1233", "1233", new Date());
        // Mark it as being deleted
        toRev.setDeletion(Boolean.TRUE);
        // The "binary" detail is stored as the string "true"; later steps set it to "false" or
        // remove it to cover all three states.
        toRev.getDetails().put("binary", "true");
        fromRev.getDetails().put("binary", "true");
        // The to revision is replaced first by appending at the end, then the from revision by
        // inserting at index 0, each followed by removing the revision it replaces.
        revToRemove = frxInfo.getFileRevision();
        frxInfo.addRevision(frxInfo.getFrxRevisions().size(), toRev);
        frxInfo.removeRevision(revToRemove);
        revToRemove = frxInfo.getFromRevision();
        frxInfo.addRevision(0, fromRev);
        frxInfo.removeRevision(revToRemove);

        FRXDO frxdo3 = new FRXDO(contentManager,
                                 unreadManager,
                                 unreadFileManager,
                                 userProfileManager,
                                 frxInfo,
                                 currentCrucibleUser,
                                 txTemplate.getEffectiveUserLogin(),
                                 mock(CurrentUserPermissions.class),
                                 null,
                                 includeFileRemovedLines,
                                 ensureUserProfilesExist,
                                 sourceFactory,
                                 sidebysideEnabled,
                                 true
        );

        // symbolic detection for the deleted file should match the to rev
        assertEquals(toRevPath, frxdo3.getPath());
        // The to revision's deletion flag is what makes the file count as deleted.
        assertTrue(frxdo3.isDeleted());
        assertTrue(frxdo3.isBinary());
        assertFalse(frxdo3.isText());

        // Try setting the from rev as not being binary
        fromRev.getDetails().put("binary", "false");
        // Only the from revision's detail changed; for this deleted file the result now follows
        // the from revision and becomes text.
        assertEquals(toRevPath, frxdo3.getPath());
        assertTrue(frxdo3.isDeleted());
        assertFalse(frxdo3.isBinary());
        assertTrue(frxdo3.isText());

        // Leave the from rev blank
        fromRev.getDetails().remove("binary");
        // With no detail on the from revision, the ".txt" path is expected to give text.
        assertEquals(toRevPath, frxdo3.getPath());
        assertTrue(frxdo3.isDeleted());
        assertFalse(frxdo3.isBinary());
        assertTrue(frxdo3.isText());

        // Swap to a path we know is binary
        toRev.setStoredPath(StoredPathFactoryTestHelper.makeStoredPath("picture.jpg"));
        // Setting a ".jpg" stored path on the to revision changes getPath and makes the file
        // binary, although the from revision has no binary detail.
        assertEquals("picture.jpg", frxdo3.getPath());
        assertTrue(frxdo3.isDeleted());
        assertTrue(frxdo3.isBinary());
        assertFalse(frxdo3.isText());
        // Remove the from revision
        frxInfo.removeRevision(frxInfo.getFromRevision());
        // With the from revision removed, the result still comes from the to revision's ".jpg"
        // path.
        assertEquals("picture.jpg", frxdo3.getPath());
        assertTrue(frxdo3.isDeleted());
        assertTrue(frxdo3.isBinary());
        assertFalse(frxdo3.isText());
        // Try setting the to rev as not being binary
        toRev.getDetails().put("binary", "false");
        // A "false" detail on the to revision does not make the ".jpg" path text; the expected
        // result stays binary.
        assertEquals("picture.jpg", frxdo3.getPath());
        assertTrue(frxdo3.isDeleted());
        assertTrue(frxdo3.isBinary());
        assertFalse(frxdo3.isText());
        // Go back to the 'to' path we know is not binary
        toRev.setStoredPath(StoredPathFactoryTestHelper.makeStoredPath(toRevPath));
        // Switching back to the ".txt" path while the to revision says "false" gives text.
        assertEquals(toRevPath, frxdo3.getPath());
        assertTrue(frxdo3.isDeleted());
        assertFalse(frxdo3.isBinary());
        assertTrue(frxdo3.isText());

        // Now we mark the to rev as being un-deleted means the symbolic path for the
        // FRX should be the to rev name.
        toRev.setDeletion(Boolean.FALSE);
        // Once the to revision is no longer a deletion, the file is expected to be neither deleted
        // nor binary.
        assertEquals(toRevPath, frxdo3.getPath());
        assertFalse(frxdo3.isDeleted());
        assertFalse(frxdo3.isBinary());
        assertTrue(frxdo3.isText());
        // Mark as binary
        toRev.getDetails().put("binary", "true");
        // For a file that is not deleted, a "true" detail on the to revision makes it binary even
        // with a ".txt" path.
        assertEquals(toRevPath, frxdo3.getPath());
        assertFalse(frxdo3.isDeleted());
        assertTrue(frxdo3.isBinary());
        assertFalse(frxdo3.isText());
        // Remove the binary detail
        toRev.getDetails().remove("binary");
        // Removing the detail gives text again, because the path is ".txt".
        assertEquals(toRevPath, frxdo3.getPath());
        assertFalse(frxdo3.isDeleted());
        assertFalse(frxdo3.isBinary());
        assertTrue(frxdo3.isText());
        // Change the path
        toRev.setStoredPath(StoredPathFactoryTestHelper.makeStoredPath("picture.jpg"));
        // With no detail, a ".jpg" path on its own makes the file binary.
        assertEquals("picture.jpg", frxdo3.getPath());
        assertFalse(frxdo3.isDeleted());
        assertTrue(frxdo3.isBinary());
        assertFalse(frxdo3.isText());

        // Put the from revision back and test combinations of binary details
        // on both revisions.
        revToRemove = frxInfo.getFromRevision();
        // The from revision goes back in at index 0, its detail is set to "true", and the to
        // revision gets the ".txt" path and a "false" detail, to test both details together.
        frxInfo.addRevision(0, fromRev);
        frxInfo.removeRevision(revToRemove);
        fromRev.getDetails().put("binary", "true");
        toRev.setStoredPath(StoredPathFactoryTestHelper.makeStoredPath(toRevPath));
        toRev.getDetails().put("binary", "false");

        // From (true) To(false)
        assertEquals(toRevPath, frxdo3.getPath());
        assertFalse(frxdo3.isDeleted());
        assertTrue(frxdo3.isBinary());
        assertFalse(frxdo3.isText());
        // Change the from to false
        fromRev.getDetails().put("binary", "false");
        // With both details "false", the file is text.
        assertFalse(frxdo3.isBinary());
        assertTrue(frxdo3.isText());
        // Change the to to true
        toRev.getDetails().put("binary", "true");
        assertEquals(toRevPath, frxdo3.getPath());
        assertFalse(frxdo3.isDeleted());
        // From "false" and to "true" is expected to be binary, so a "true" on either side gives
        // binary.
        assertTrue(frxdo3.isBinary());
        assertFalse(frxdo3.isText());
        // Leave the to rev with no binary detail at all
        toRev.getDetails().remove("binary");
        assertEquals(toRevPath, frxdo3.getPath());
        assertFalse(frxdo3.isDeleted());
        // From "false" with no detail on the to revision gives text for the ".txt" path.
        assertFalse(frxdo3.isBinary());
        assertTrue(frxdo3.isText());
        // Roll the path to a picture
        toRev.setStoredPath(StoredPathFactoryTestHelper.makeStoredPath("picture.jpg"));
        assertEquals("picture.jpg", frxdo3.getPath());
        assertFalse(frxdo3.isDeleted());
        // The ".jpg" path again gives binary when the to revision has no detail.
        assertTrue(frxdo3.isBinary());
        assertFalse(frxdo3.isText());

        HibernateUtil.forceRollbackTransaction();
    }


    /**
     * No database is used here: the content, unread and profile managers, the source factory and
     * the frx are all mocks.
     */
    @Test
    public void testSbsDiffNotOverriddenWhenAddRevision() throws Exception
    {
        SourceFactory sourceFactory = mock(SourceFactory.class);
        Source source = mock(Source.class);
        // Every getSource call returns one mock source that reports itself available.
        when(source.isAvailable()).thenReturn(Boolean.TRUE);
        when(sourceFactory.getSource(anyString(), any(Principal.class))).thenReturn(source);

        FileRevisionExtraInfo frx = mock(FileRevisionExtraInfo.class);

        FRXRevision frxRev = MockFrxRevisionBuilder.newInstance().build();
        // The frx's file revision is a mock FRXRevision; no from revision is stubbed.
        when(frx.getFileFRXRevision()).thenReturn(frxRev);
        
        // The FRXDO is built with a null current user, the anonymous principal, the side-by-side
        // flag off and the last flag false.
        FRXDO frxdo =  new FRXDO(mock(ContentManager.class),
                mock(UnreadManager.class),
                mock(UnreadFileManager.class),
                mock(UserProfileManager.class), frx,
                null, Principal.Anonymous.ANON, mock(CurrentUserPermissions.class), null,
                false, false, sourceFactory, false, false);

        //By default
        assertFalse(frxdo.isSideBySide());
        // Before setSideBySide is called, both the requested and the effective side-by-side flags
        // are false.
        assertFalse(frxdo.isSetToSideBySide());

        // something is really wrong if you have the same revision for both to and from
        FRXRevision fromFrxRev = MockFrxRevisionBuilder.newInstance().build();
        // The same FRXRevision is set as both from and to; resetDiff is called after every
        // revision change in this test, before the flags are read.
        frxdo.setFromFrxRevision(frxRev);
        frxdo.setToFrxRevision(frxRev);
        frxdo.resetDiff();
        frxdo.setSideBySide(true);
        // The request is recorded, so isSetToSideBySide is true, but the effective side-by-side
        // view stays off while from and to are the same revision.
        assertFalse(frxdo.isSideBySide());
        assertTrue(frxdo.isSetToSideBySide());

        // but if it is hacked such that the from is earlier than the to
        frxdo.setFromFrxRevision(fromFrxRev);
        frxdo.setToFrxRevision(frxRev);
        frxdo.resetDiff();
        // After resetDiff, side-by-side becomes effective without calling setSideBySide again, so
        // the earlier request survives both the revision change and the reset.
        assertTrue(frxdo.isSideBySide());
        assertTrue(frxdo.isSetToSideBySide());
    }
}
