/*
 * Integration tests for ReviewCreationHelper. They add revisions from a CVS fixture repository and
 * two Subversion fixture repositories to one review, then check the resulting review items, their
 * ordered revision chains, the metadata filters and the events the helper publishes. setUp stops
 * shared test instances and grants a group the two user permissions. It then registers a user,
 * wires a content manager and source factory, and pushes the effective principal. Next it creates
 * and commits the review and builds one helper per source over that review. Tests wrap helper
 * calls in begin/commit pairs on the thread's Hibernate session, and tearDown rolls back and
 * closes whatever is left. Tests that check getAddedItems or getMessages for one call alone build
 * a fresh helper first, because the same helper is reused across earlier calls.
 */
package com.evbevex.crucible.util;

import com.atlassian.crucible.event.ReviewItemRevisionDataChangedEventImpl;
import com.atlassian.crucible.filters.CrucibleFilter;
import com.atlassian.crucible.spi.data.ReviewItemRevisionData;
import com.atlassian.crucible.spi.services.ContentTooLargeException;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.user.EffectiveUserProviderImpl;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.FecruUserDAO;
import com.atlassian.fecru.user.GroupName;
import com.atlassian.fisheye.spi.impl.DummyTxTemplate;
import com.atlassian.fisheye.user.permissions.GlobalPermissionManager;
import com.atlassian.fisheye.user.permissions.GlobalPermissionType;
import com.evbevex.crucible.CrucibleSysProps;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.hibernate.HibernateUtilCurrentSessionProvider;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.CrucibleRevision;
import com.evbevex.crucible.model.FRXRevision;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.CommentManager;
import com.evbevex.crucible.model.managers.DefaultCommentManager;
import com.evbevex.crucible.model.managers.FRXCommentManager;
import com.evbevex.crucible.model.managers.FRXManager;
import com.evbevex.crucible.model.managers.FRXRevisionManager;
import com.evbevex.crucible.model.managers.LogItemManager;
import com.evbevex.crucible.model.managers.PatchManager;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.crucible.model.managers.UnreadManager;
import com.evbevex.crucible.model.managers.impl.DefaultReviewManager;
import com.evbevex.crucible.notification.NotificationManager;
import com.evbevex.crucible.revision.managers.ContentManager;
import com.evbevex.crucible.revision.managers.DefaultContentManager;
import com.evbevex.crucible.revision.managers.EncodedContentProvider;
import com.evbevex.crucible.revision.source.DefaultSourceFactory;
import com.evbevex.crucible.revision.source.Source;
import com.evbevex.crucible.revision.source.SourceException;
import com.evbevex.dbutils.ModelUtils;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.user.GroupMembershipManager;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.util.TestUtil;
import com.evbevex.fisheye.web.filters.DummyHttpServletRequest;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import static com.google.common.collect.Lists.newArrayList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;
import static org.mockito.Mockito.mock;

/**
 * JUnit 4 creates a new instance for each test method, so these fields start empty every time.
 * What carries between tests is static or thread-bound state: the HibernateUtil session, the
 * Disposer thread stack, the CrucibleFilter context, the effective principal stack and
 * CrucibleSysProps. setUp and tearDown push and pop or reset each of these in pairs.
 */
public class ReviewCreationHelperTest {
    /**
     * Handles for the three fixture repositories. svnPropsHandle backs every test that checks the
     * metadata filters.
     */
    private RepositoryHandle cvsHandle;
    private RepositoryHandle svnHandle;
    private RepositoryHandle svnPropsHandle;

    /**
     * Single review created in setUp and shared by all three helpers, so revisions added through
     * any helper end up as items of this same review.
     */
    private Review review;

    /**
     * Two views of the same user name. The saved Crucible user record is passed as the acting user
     * to helpers and managers, and the login is used to resolve sources; closeAndOpenNewSession
     * recreates both.
     */
    private FecruUser currentCrucibleUser;
    private UserLogin currentUser;

    /**
     * Sources are resolved from the source factory by repository name for the current login. Each
     * helper wraps exactly one of them.
     */
    private Source cvsSource;
    private Source svnSource;
    private Source svnPropsSource;

    /**
     * One helper per source, all bound to the review field as it was when setUp ran. A test that
     * replaces the review object must also rebuild the helper that should see it.
     */
    private ReviewCreationHelper cvsRch;
    private ReviewCreationHelper svnRch;
    private ReviewCreationHelper svnPropsRch;

    /**
     * The same content manager instance is passed to the source factory, the helpers,
     * ModelUtils.createFileRevision and the metadata filters, so all of them share one
     * configuration.
     */
    private ContentManager contentManager;
    private DefaultSourceFactory sourceFactory;
    private DefaultReviewManager reviewManager;
    private EffectiveUserProviderImpl effectiveUserProvider;
    /**
     * Real comment manager used only to attach a comment in testAddRevisionWithComments; the
     * helpers themselves receive mocked comment managers.
     */
    private CommentManager commentManager;
    private EncodedContentProvider encodedContentProvider;

    /**
     * Order matters here: the group and its permissions must exist before createTrustedUserLogin
     * adds the user to it. Likewise the principal and filter context are set before sources are
     * resolved, and the review exists before the helpers that wrap it are built.
     */
    @Before
    public void setUp() throws Exception {
        // Stopping any running shared instances first gives each test freshly started fixture
        // repositories; tearDown stops them again.
        TestFishEyeInstances.stop();

        // Pushed here and popped in tearDown, so each test runs with its own Disposer instance on
        // this thread.
        Disposer.pushThreadInstance();

        cvsHandle = TestFishEyeInstances.getSanity1Repos();
        svnHandle = TestFishEyeInstances.getSanity1SvnRepo();
        svnPropsHandle = TestFishEyeInstances.getSanity1SvnPropsRepo();

        // Group with both the FISHEYE_USER and CRUCIBLE_USER global permissions;
        // createTrustedUserLogin puts the test user into this group.
        AppConfig.getsConfig().getUserManager().addGroup(GroupName.create("team-1"));
        final GlobalPermissionManager permissionManager = (GlobalPermissionManager) SpringContext.getComponentByClass(GlobalPermissionManager.class);
        permissionManager.addPermissionForGroup(GroupName.create("team-1"), GlobalPermissionType.FISHEYE_USER);
        permissionManager.addPermissionForGroup(GroupName.create("team-1"), GlobalPermissionType.CRUCIBLE_USER);

        // The user is registered on the FishEye side first, then saved as a Crucible user record,
        // and finally given a trusted login through group membership.
        TestUtil.addFisheyeUser("fred", "Fred Nurk", "fred@Test.com");
        currentCrucibleUser = ModelUtils.makeAndSaveUser("fred");
        currentUser = createTrustedUserLogin("fred");

        // The first four constructor arguments are null and the encoded content provider and patch
        // manager are mocks. The transaction template is a dummy, and the session provider reads
        // the HibernateUtil thread session that the tests begin and commit themselves.
        encodedContentProvider = mock(EncodedContentProvider.class);
        contentManager = new DefaultContentManager(null, null, null, null, encodedContentProvider,
                new DummyTxTemplate(), new HibernateUtilCurrentSessionProvider(), mock(PatchManager.class));

        // The factory is configured through setters. The notification manager is a mock and the
        // SCM module manager a dummy, while the repository and user managers are the real
        // components from the Spring context.
        sourceFactory = new DefaultSourceFactory();
        sourceFactory.setContentManager(contentManager);
        sourceFactory.setNotificationManager(mock(NotificationManager.class));
        sourceFactory.setScmModuleManager(new DummyScmModuleManager());
        sourceFactory.setRepositoryManager((RepositoryManager) SpringContext.getComponentByClass(RepositoryManager.class));
        sourceFactory.setUserManager((UserManager) SpringContext.getComponentByClass(UserManager.class));
        // The principal pushed here is popped in tearDown; it stays the effective user for
        // everything the test does on this thread.
        effectiveUserProvider = (EffectiveUserProviderImpl) SpringContext.getComponent(EffectiveUserProviderImpl.class, "effectiveUserProvider");
        effectiveUserProvider.pushEffectivePrincipal(currentUser, currentCrucibleUser);

        // Filter context with a dummy request for the duration of the test; tearDown resets it to
        // null.
        CrucibleFilter.setContext(new CrucibleFilter.Context(new DummyHttpServletRequest(), null));

        // Each repository name comes from the handle's revision cache, so the source points at the
        // same fixture repository the handle opened.
        cvsSource = sourceFactory.getSource(cvsHandle.acquireEngine().getRevisionCache().getRepositoryName(), currentUser);
        svnSource = sourceFactory.getSource(svnHandle.acquireEngine().getRevisionCache().getRepositoryName(), currentUser);
        svnPropsSource = sourceFactory.getSource(svnPropsHandle.acquireEngine().getRevisionCache().getRepositoryName(), currentUser);

        // Review manager with mocked collaborators but real DAOs, so the created review is really
        // persisted. The indexer is replaced with a dummy.
        reviewManager = ModelUtils.getReviewManagerWithMockedManagersAndRealDAOs();
        reviewManager.setReviewItemIndexer(new DummyReviewItemIndexer());

        // Supplies the default project that the review is created in.
        ProjectManager pm = ModelUtils.getProjectManager();

        commentManager = new DefaultCommentManager(
                mock(EventPublisher.class),
                mock(UnreadManager.class),
                null,
                new HibernateUtilCurrentSessionProvider(),
                mock(LogItemManager.class),
                mock(FecruUserDAO.class));


        // The review is created and committed in its own transaction so it is persisted before any
        // test starts its own begin/commit pairs.
        HibernateUtil.ensureTransaction();
        review = reviewManager.createReview(pm, pm.getDefaultProject(), "test review", currentCrucibleUser);
        HibernateUtil.commitTransaction();

        // All three helpers get their own mocked notification manager, comment manager and event
        // publisher plus a DummySPIUtils. Tests that want to see published events build their own
        // helper with a recording publisher.
        cvsRch = new ReviewCreationHelper(cvsSource, review, contentManager, mock(NotificationManager.class), new DummySPIUtils(), mock(CommentManager.class), mock(EventPublisher.class));
        svnRch = new ReviewCreationHelper(svnSource, review, contentManager, mock(NotificationManager.class), new DummySPIUtils(), mock(CommentManager.class), mock(EventPublisher.class));
        svnPropsRch = new ReviewCreationHelper(svnPropsSource, review, contentManager, mock(NotificationManager.class), new DummySPIUtils(), mock(CommentManager.class), mock(EventPublisher.class));
    }

    /**
     * Pops the principal and Disposer pushed in setUp. It then force-rolls back any transaction a
     * failed test left open, closes the session and stops the shared instances before clearing the
     * filter context.
     */
    @After
    public void tearDown() throws Exception {
        cvsRch = null;
        svnRch = null;
        currentCrucibleUser = null;
        currentUser = null;
        cvsSource = null;
        svnSource = null;
        review = null;
        cvsHandle = null;
        svnHandle = null;
        effectiveUserProvider.popEffectivePrincipal();
        Disposer.popThreadInstance();
        // Rollback must come before closeSession so an open transaction is discarded rather than
        // left on a closed session.
        HibernateUtil.forceRollbackTransaction();
        HibernateUtil.closeSession();
        TestFishEyeInstances.stop();
        CrucibleFilter.setContext(null);
    }

     /**
      * Adding Subversion changeset 2 yields two items. After a comment is attached to one of them,
      * adding changeset 3 must still leave exactly two items, each advanced to revision 3, rather
      * than creating new items next to the commented one.
      */
     @Test
    public void testAddRevisionWithComments() throws Exception {

        FileRevisionExtraInfo frx = null;

        HibernateUtil.beginTransaction();
        ReviewCreationTestHelper.addChangeSet(svnRch, svnSource, currentCrucibleUser, "2", null, null, ReviewCreationHelper.MetadataFilter.NONE);
        HibernateUtil.commitTransaction();

        // The item for the first text file is kept so a comment can be hung on it next.
        Assert.assertTrue(review.getFrxs().size() == 2);
        for (FileRevisionExtraInfo f : review.getFrxs()) {
            if ("CRUC-694/gpl-2.0.txt".equals(f.getFileRevision().getPath())) {
                frx = f;
                break;
            }
        }
        Assert.assertNotNull(frx);

        // The comment is created against the review and the test user, then linked to the chosen
        // item, all in one committed transaction.
        HibernateUtil.beginTransaction();
        Comment comment = commentManager.createComment("some message", review, currentCrucibleUser);
        FRXCommentManager.createAndAddFrxComment(comment, frx);
        HibernateUtil.commitTransaction();

        HibernateUtil.beginTransaction();
        ReviewCreationTestHelper.addChangeSet(svnRch, svnSource, currentCrucibleUser, "3", null, null, ReviewCreationHelper.MetadataFilter.NONE);
        HibernateUtil.commitTransaction();

        // Both paths must now be at revision 3, and any third path fails the test.
        Assert.assertTrue(review.getFrxs().size() == 2);
        for (FileRevisionExtraInfo f : review.getFrxs()) {
            if ("CRUC-694/gpl-2.0.txt".equals(f.getFileRevision().getPath())) {
                Assert.assertEquals("3", f.getFileRevision().getRevision());
            } else if ("CRUC-694/gpl-3.0.txt".equals(f.getFileRevision().getPath())) {
                Assert.assertEquals("3", f.getFileRevision().getRevision());
            } else {
                Assert.fail();
            }
        }

    }

    /**
     * With REVIEWED_DIFF on a review that holds no earlier items, each of the two items from
     * changeset 2 is expected to have no from revision.
     */
    @Test
    public void testNewDiffToReviewed() throws SourceException, ContentTooLargeException {

        HibernateUtil.beginTransaction();
        ReviewCreationTestHelper.addChangeSet(svnRch, svnSource, currentCrucibleUser, "2", Review.AttachMethod.REVIEWED_DIFF, null, ReviewCreationHelper.MetadataFilter.NONE);
        HibernateUtil.commitTransaction();
        Set<FileRevisionExtraInfo> frxs = review.getFrxs();
        Assert.assertTrue(frxs.size() == 2);
        for (FileRevisionExtraInfo frx : frxs) {
            Assert.assertTrue(frx.getFromRevision() == null);
        }
    }

    /**
     * Walks one CVS item through three attach modes. A changeset first gives a 1.28 to 1.29 diff,
     * then SPECIFIC_DIFF from 1.6 moves it to 1.6 to 1.31 with four chain entries. WHOLE_FILE then
     * moves it to 1.32 without diff display, and re-adding the first changeset only lengthens the
     * chain.
     */
    @Test
    public void testAddRevisions() throws Exception {
        final String path = "emptytests/notempty/a.txt";

        final String csId = "MAIN:devuser:20040916025519";

        FileRevisionExtraInfo frx = null;
        HibernateUtil.beginTransaction();
        ReviewCreationTestHelper.addChangeSet(cvsRch, cvsSource, currentCrucibleUser, csId, null, null, ReviewCreationHelper.MetadataFilter.NONE);
        HibernateUtil.commitTransaction();
        // The changeset touches two files, each expected at 1.29 diffed from 1.28; any other path
        // fails the test.
        Assert.assertTrue(review.getFrxs().size() == 2);
        for (FileRevisionExtraInfo tFrx : review.getFrxs()) {
            if (tFrx.getFileRevision().getPath().equals(path)) {
                frx = tFrx;
                Assert.assertEquals("1.29", tFrx.getFileRevision().getRevision());
                Assert.assertEquals("1.28", tFrx.getFromRevision().getRevision());
            } else if (tFrx.getFileRevision().getPath().equals("test/a.txt")) {
                Assert.assertEquals("1.29", tFrx.getFileRevision().getRevision());
                Assert.assertEquals("1.28", tFrx.getFromRevision().getRevision());
            } else {
                Assert.fail("File revisions " + tFrx.getFileRevision().getId() + " should not be in review.");
            }
        }
        Assert.assertTrue(frx != null);

        // Builds the input for the SPECIFIC_DIFF step from the file's full history. 1.32 is
        // skipped and only four-character revision strings are kept, so for example "1.31" and
        // "1.29" pass while "1.6" and "1.9" are dropped.
        final Collection<FileRevision> repRevisions = cvsHandle.acquireEngine().getRevisionCache().getFileHistory(new Path(path)).getRevisions();
        List<CrucibleRevision> revisions = new ArrayList<>();
        for (FileRevision repfr : repRevisions) {
            CrucibleRevision fr = ModelUtils.createFileRevision(contentManager, cvsSource, repfr.getPath().getPath(), repfr.getRevision());
            if (!fr.getRevision().equals("1.32")) {
                if (fr.getRevision().length() == 4) {
                    revisions.add(fr);
                }
            }
        }

        HibernateUtil.beginTransaction();
        // The from revision "1.6" is given explicitly. The test expects the item's from revision
        // to become 1.6, its head to become the newest revision passed (1.31) and its chain to
        // hold four entries.
        cvsRch.addRevisions(currentCrucibleUser, revisions, Review.AttachMethod.SPECIFIC_DIFF, "1.6", ReviewCreationHelper.MetadataFilter.NONE);
        HibernateUtil.commitTransaction();
        Assert.assertEquals("1.6", frx.getFromRevision().getRevision());
        Assert.assertEquals("1.31", frx.getFileRevision().getRevision());
        Assert.assertTrue(frx.getFrxRevisions().size() == 4);

        // This time every revision in the history is passed, 1.32 included.
        revisions = new ArrayList<>();
        for (FileRevision repfr : repRevisions) {
            CrucibleRevision fr = ModelUtils.createFileRevision(contentManager, cvsSource, repfr.getPath().getPath(), repfr.getRevision());
            revisions.add(fr);
        }

        HibernateUtil.beginTransaction();
        // WHOLE_FILE with no from revision moves the head to 1.32 and switches the item out of
        // diff display.
        cvsRch.addRevisions(currentCrucibleUser, revisions, Review.AttachMethod.WHOLE_FILE, null, ReviewCreationHelper.MetadataFilter.NONE);
        HibernateUtil.commitTransaction();
        Assert.assertTrue(!frx.getShowAsDiff());
        Assert.assertEquals("1.32", frx.getFileRevision().getRevision());
        Assert.assertTrue(!frx.getShowAsDiff());

        HibernateUtil.beginTransaction();
        // Re-adding the original changeset keeps two items and grows the chain from four to five
        // entries. The head stays at the newer 1.32 and diff display stays off.
        ReviewCreationTestHelper.addChangeSet(cvsRch, cvsSource, currentCrucibleUser, csId, null, null, ReviewCreationHelper.MetadataFilter.NONE);
        HibernateUtil.commitTransaction();

        Assert.assertTrue(review.getFrxs().size() == 2);
        Assert.assertTrue(frx.getFrxRevisions().size() == 5);
        Assert.assertEquals("1.32", frx.getFileRevision().getRevision());
        Assert.assertTrue(!frx.getShowAsDiff());
    }

    /**
     * Adds a one-file changeset, then the file's whole history with a null attach method, and
     * finally removes everything.
     */
    @Test
    public void testAddAndRemoveRevisions() throws Exception {
        String path = "test/test.text";

        // Every revision of the file across all its branches, built before any transaction so they
        // can be passed to addRevisions later.
        final Collection<FileRevision> repRevisions = cvsHandle.acquireEngine().getRevisionCache().getFileHistory(new Path(path)).getRevisions();
        List<CrucibleRevision> revisions = new ArrayList<>();
        for (FileRevision repfr : repRevisions) {
            CrucibleRevision fr = ModelUtils.createFileRevision(contentManager, cvsSource, repfr.getPath().getPath(), repfr.getRevision());
            revisions.add(fr);
        }
        HibernateUtil.beginTransaction();
        ReviewCreationTestHelper.addChangeSet(cvsRch, cvsSource, currentCrucibleUser, "MAIN:devuser:20031204035011", null, null, ReviewCreationHelper.MetadataFilter.NONE);
        HibernateUtil.commitTransaction();
        // The changeset contributes the file at 1.1 as a new file, hence no from revision.
        Assert.assertEquals(1L, review.getFrxs().size());
        for (FileRevisionExtraInfo frx : review.getFrxs()) {
            Assert.assertEquals("1.1", frx.getFileRevision().getRevision());
            Assert.assertTrue(frx.getFromRevision() == null);
        }

        HibernateUtil.beginTransaction();
        // With every branch's revisions passed, the test expects three items, one per branch, each
        // diffed from 1.1 up to that branch's newest revision.
        cvsRch.addRevisions(currentCrucibleUser, revisions, null, null, ReviewCreationHelper.MetadataFilter.NONE);
        HibernateUtil.commitTransaction();
        Assert.assertEquals(3L, review.getFrxs().size());
        for (FileRevisionExtraInfo frx : review.getFrxs()) {
            String expectedFileRevision = "";
            String expectedFromRevision = "";
            // The branch name is read from the revision's details map under the key "branch"; a
            // revision on any other branch fails the test.
            String branch = (String) frx.getFileRevision().getDetails().get("branch");
            if (branch.equals("BRANCH2")) {
                expectedFileRevision = "1.9.2.3";
                expectedFromRevision = "1.1";
            } else if (branch.equals("MAIN")) {
                expectedFileRevision = "1.88";
                expectedFromRevision = "1.1";
            } else if (branch.equals("yoyo")) {
                expectedFileRevision = "1.1.1.1";
                expectedFromRevision = "1.1";
            } else
                Assert.fail("File revision " + frx.getFileRevision().getId() + " should not be in review.");

            Assert.assertEquals(expectedFileRevision, frx.getFileRevision().getRevision());
            Assert.assertEquals(expectedFromRevision, (frx.getFromRevision() != null ? frx.getFromRevision().getRevision() : null));
        }

        HibernateUtil.beginTransaction();
        // Removing all revisions through the helper must leave the review with no items.
        cvsRch.removeAllRevisions(currentCrucibleUser);
        HibernateUtil.commitTransaction();
        Assert.assertEquals(0L, review.getFrxs().size());
    }

    /**
     * Shows how ITERATION builds one ordered chain. Adding only 1.4 yields 1.3 and 1.4, adding 1.9
     * appends it, and adding 1.6 slots it between 1.4 and 1.9. Adding 1.2 then yields 1.1, 1.2,
     * 1.3, 1.4, 1.6 and 1.9, six entries in history order.
     */
    @Test
    public void testAddingMultipleRevisions() throws Exception {
        final String path = "test/test.text";
        FileHistory fh = cvsHandle.acquireEngine().getRevisionCache().getFileHistory(new Path(path));
        FileRevision rev1 = fh.getRevision("1.1");
        FileRevision rev2 = fh.getRevision("1.2");
        FileRevision rev3 = fh.getRevision("1.3");
        FileRevision rev4 = fh.getRevision("1.4");
        FileRevision rev5 = fh.getRevision("1.5");
        FileRevision rev6 = fh.getRevision("1.6");
        fh.getRevision("1.7");
        FileRevision rev8 = fh.getRevision("1.8");
        FileRevision rev9 = fh.getRevision("1.9");

        // add two file revisions to start
        CrucibleRevision fr3 = ModelUtils.createFileRevision(contentManager, cvsSource, rev3.getPath().getPath(), rev3.getRevision());
        CrucibleRevision fr4 = ModelUtils.createFileRevision(contentManager, cvsSource, rev4.getPath().getPath(), rev4.getRevision());
        HibernateUtil.ensureTransaction();
        // Only 1.4 is passed, yet the chain checked below also holds 1.3 ahead of it.
        cvsRch.addRevisions(currentCrucibleUser, Collections.singletonList(fr4), Review.AttachMethod.ITERATION, null, ReviewCreationHelper.MetadataFilter.NONE);
        HibernateUtil.commitTransaction();
        // check us
        Assert.assertEquals(1L, review.getFrxs().size());
        // The review has exactly one item here, so taking the iterator's first element is
        // deterministic even though the items are a set.
        FileRevisionExtraInfo frx = review.getFrxs().iterator().next();
        List<FRXRevision> frxRevs = frx.getFrxRevisions();
        Assert.assertEquals(2L, frxRevs.size());
        Assert.assertEquals("1.3", frxRevs.get(0).getRevision().getRevision());
        Assert.assertEquals("1.4", frxRevs.get(1).getRevision().getRevision());

        // recreate the revisions in a new session
        closeAndOpenNewSession();
        fr3 = ModelUtils.createFileRevision(contentManager, cvsSource, rev3.getPath().getPath(), rev3.getRevision());
        fr4 = ModelUtils.createFileRevision(contentManager, cvsSource, rev4.getPath().getPath(), rev4.getRevision());
        CrucibleRevision fr8 = ModelUtils.createFileRevision(contentManager, cvsSource, rev8.getPath().getPath(), rev8.getRevision());
        CrucibleRevision fr9 = ModelUtils.createFileRevision(contentManager, cvsSource, rev9.getPath().getPath(), rev9.getRevision());
        // check us again
        Assert.assertEquals(1L, review.getFrxs().size());
        // The review was reloaded by closeAndOpenNewSession, so this reads the persisted chain
        // rather than the objects from before the session was closed.
        frx = review.getFrxs().iterator().next();
        frxRevs = frx.getFrxRevisions();
        Assert.assertEquals(2L, frxRevs.size());
        Assert.assertEquals("1.3", frxRevs.get(0).getRevision().getRevision());
        Assert.assertEquals("1.4", frxRevs.get(1).getRevision().getRevision());

        // do one more change set and add that in and check again
        HibernateUtil.ensureTransaction();
        // Uses the cvsRch rebuilt by closeAndOpenNewSession, which wraps the reloaded review.
        cvsRch.addRevisions(currentCrucibleUser, Collections.singletonList(fr9), Review.AttachMethod.ITERATION, null, ReviewCreationHelper.MetadataFilter.NONE);
        HibernateUtil.commitTransaction();
        // check us again
        Assert.assertEquals(1L, review.getFrxs().size());
        frx = review.getFrxs().iterator().next();
        frxRevs = frx.getFrxRevisions();
        Assert.assertEquals(3L, frxRevs.size());
        Assert.assertEquals("1.3", frxRevs.get(0).getRevision().getRevision());
        Assert.assertEquals("1.4", frxRevs.get(1).getRevision().getRevision());
        Assert.assertEquals("1.9", frxRevs.get(2).getRevision().getRevision());

        // add 1.6 in a new session
        closeAndOpenNewSession();
        fr3 = ModelUtils.createFileRevision(contentManager, cvsSource, rev3.getPath().getPath(), rev3.getRevision());
        fr4 = ModelUtils.createFileRevision(contentManager, cvsSource, rev4.getPath().getPath(), rev4.getRevision());
        fr8 = ModelUtils.createFileRevision(contentManager, cvsSource, rev8.getPath().getPath(), rev8.getRevision());
        fr9 = ModelUtils.createFileRevision(contentManager, cvsSource, rev9.getPath().getPath(), rev9.getRevision());
        final CrucibleRevision fr5 = ModelUtils.createFileRevision(contentManager, cvsSource, rev5.getPath().getPath(), rev5.getRevision());
        final CrucibleRevision fr6 = ModelUtils.createFileRevision(contentManager, cvsSource, rev6.getPath().getPath(), rev6.getRevision());
        HibernateUtil.ensureTransaction();
        // 1.6 is newer than 1.4 but older than 1.9, so it is expected at index 2 with 1.9 pushed
        // to index 3.
        cvsRch.addRevisions(currentCrucibleUser, Collections.singletonList(fr6), Review.AttachMethod.ITERATION, null, ReviewCreationHelper.MetadataFilter.NONE);
        HibernateUtil.commitTransaction();
        // check us again
        Assert.assertEquals(1L, review.getFrxs().size());
        frx = review.getFrxs().iterator().next();
        frxRevs = frx.getFrxRevisions();
        Assert.assertEquals(4L, frxRevs.size());
        Assert.assertEquals("1.3", frxRevs.get(0).getRevision().getRevision());
        Assert.assertEquals("1.4", frxRevs.get(1).getRevision().getRevision());
        Assert.assertEquals("1.6", frxRevs.get(2).getRevision().getRevision());
        Assert.assertEquals("1.9", frxRevs.get(3).getRevision().getRevision());

        // now see if we can add in 1.1 and 1.2 (BEFORE!)
        closeAndOpenNewSession();
        CrucibleRevision fr1 = ModelUtils.createFileRevision(contentManager, cvsSource, rev1.getPath().getPath(), rev1.getRevision());
        CrucibleRevision fr2 = ModelUtils.createFileRevision(contentManager, cvsSource, rev2.getPath().getPath(), rev2.getRevision());
        fr3 = ModelUtils.createFileRevision(contentManager, cvsSource, rev3.getPath().getPath(), rev3.getRevision());
        fr4 = ModelUtils.createFileRevision(contentManager, cvsSource, rev4.getPath().getPath(), rev4.getRevision());
        fr8 = ModelUtils.createFileRevision(contentManager, cvsSource, rev8.getPath().getPath(), rev8.getRevision());
        fr9 = ModelUtils.createFileRevision(contentManager, cvsSource, rev9.getPath().getPath(), rev9.getRevision());
        HibernateUtil.ensureTransaction();
        // Only 1.2 is passed; the chain below gains both 1.1 and 1.2 at the front, growing from
        // four entries to six.
        cvsRch.addRevisions(currentCrucibleUser, Collections.singletonList(fr2), Review.AttachMethod.ITERATION, null, ReviewCreationHelper.MetadataFilter.NONE);
        HibernateUtil.commitTransaction();
        // let's do our assertion here
        Assert.assertEquals(1L, review.getFrxs().size());
        frx = review.getFrxs().iterator().next();
        frxRevs = frx.getFrxRevisions();
        Assert.assertEquals(6L, frxRevs.size());
        Assert.assertEquals("1.1", frxRevs.get(0).getRevision().getRevision());
        Assert.assertEquals("1.2", frxRevs.get(1).getRevision().getRevision());
        Assert.assertEquals("1.3", frxRevs.get(2).getRevision().getRevision());
        Assert.assertEquals("1.4", frxRevs.get(3).getRevision().getRevision());
        Assert.assertEquals("1.6", frxRevs.get(4).getRevision().getRevision());
        Assert.assertEquals("1.9", frxRevs.get(5).getRevision().getRevision());
    }

    /**
     * Builds the same kind of chain directly through FRXManager and FRXRevisionManager instead of
     * the helper, passing each entry's position explicitly. The test checks that the entries
     * persist across a session change and are read back in position order.
     */
    @Test
    public void testAddingMultipleRevisionsFromManager() throws Exception {
        final String path = "test/test.text";
        FileHistory fh = cvsHandle.acquireEngine().getRevisionCache().getFileHistory(new Path(path));
        final FileRevision rev1 = fh.getRevision("1.1");
        final FileRevision rev2 = fh.getRevision("1.2");
        FileRevision rev3 = fh.getRevision("1.3");
        FileRevision rev4 = fh.getRevision("1.4");
        final FileRevision rev5 = fh.getRevision("1.5");
        final FileRevision rev6 = fh.getRevision("1.6");
        final FileRevision rev7 = fh.getRevision("1.7");
        FileRevision rev8 = fh.getRevision("1.8");
        FileRevision rev9 = fh.getRevision("1.9");

        // add two file revisions to start
        CrucibleRevision fr3 = ModelUtils.createFileRevision(contentManager, cvsSource, rev3.getPath().getPath(), rev3.getRevision());
        CrucibleRevision fr4 = ModelUtils.createFileRevision(contentManager, cvsSource, rev4.getPath().getPath(), rev4.getRevision());
        // A single FRXRevisionManager instance is used before and after the session change.
        final FRXRevisionManager frxrm = new FRXRevisionManager();
        HibernateUtil.ensureTransaction();
        // Creating the item from 1.3 makes 1.3 the chain's first entry, and 1.4 is placed at
        // position 1 after it.
        FileRevisionExtraInfo frx = FRXManager.createAndAddFRX(fr3, review);
        frxrm.createFRXRevisionAndUnread(frx, 1, fr4);
        HibernateUtil.commitTransaction();
        // check us
        Assert.assertEquals(1L, review.getFrxs().size());
        frx = review.getFrxs().iterator().next();
        List<FRXRevision> frxRevs = frx.getFrxRevisions();
        Assert.assertEquals(2L, frxRevs.size());
        Assert.assertEquals("1.3", frxRevs.get(0).getRevision().getRevision());
        Assert.assertEquals("1.4", frxRevs.get(1).getRevision().getRevision());

        // recreate the revisions in a new session
        closeAndOpenNewSession();
        // re-get crucible user
        currentCrucibleUser = ModelUtils.makeAndSaveUser("fred");
        currentUser = createTrustedUserLogin("fred");
        cvsSource = sourceFactory.getSource(cvsHandle.acquireEngine().getRevisionCache().getRepositoryName(), currentUser);
        // The review is fetched again by id so that frx below comes from the new session.
        review = reviewManager.getReviewById(review.getId());
        fr3 = ModelUtils.createFileRevision(contentManager, cvsSource, rev3.getPath().getPath(), rev3.getRevision());
        fr4 = ModelUtils.createFileRevision(contentManager, cvsSource, rev4.getPath().getPath(), rev4.getRevision());
        CrucibleRevision fr8 = ModelUtils.createFileRevision(contentManager, cvsSource, rev8.getPath().getPath(), rev8.getRevision());
        CrucibleRevision fr9 = ModelUtils.createFileRevision(contentManager, cvsSource, rev9.getPath().getPath(), rev9.getRevision());
        // check us again
        Assert.assertEquals(1L, review.getFrxs().size());
        frx = review.getFrxs().iterator().next();
        frxRevs = frx.getFrxRevisions();
        Assert.assertEquals(2L, frxRevs.size());
        Assert.assertEquals("1.3", frxRevs.get(0).getRevision().getRevision());
        Assert.assertEquals("1.4", frxRevs.get(1).getRevision().getRevision());


        // add 1.8 and 1.9 straight through the FRX revision manager and check again
        HibernateUtil.ensureTransaction();
        // Positions 2 and 3 continue straight after the two existing entries, giving the order
        // 1.3, 1.4, 1.8, 1.9.
        frxrm.createFRXRevisionAndUnread(frx, 2, fr8);
        frxrm.createFRXRevisionAndUnread(frx, 3, fr9);
        HibernateUtil.commitTransaction();
        Assert.assertEquals(1L, review.getFrxs().size());
        frx = review.getFrxs().iterator().next();
        frxRevs = frx.getFrxRevisions();
        Assert.assertEquals(4L, frxRevs.size());
        Assert.assertEquals("1.3", frxRevs.get(0).getRevision().getRevision());
        Assert.assertEquals("1.4", frxRevs.get(1).getRevision().getRevision());
        Assert.assertEquals("1.8", frxRevs.get(2).getRevision().getRevision());
        Assert.assertEquals("1.9", frxRevs.get(3).getRevision().getRevision());


    }

    /**
     * Under MetadataFilter.NONE changeset 1 adds four items in order: one with an empty path, the
     * trunk directory and the two files, all at revision 1.
     */
    @Test
    public void canAddNonMetadataOnlyChangeSets() throws SourceException, ContentTooLargeException {

        HibernateUtil.beginTransaction();
        ReviewCreationTestHelper.addChangeSet(svnPropsRch, svnPropsSource, currentCrucibleUser, "1", null, null, ReviewCreationHelper.MetadataFilter.NONE);
        // Checked before commit because getAddedItems is read from the helper itself, not from the
        // database.
        assertEquals(4L, svnPropsRch.getAddedItems().size());
        assertEquals("", svnPropsRch.getAddedItems().get(0).getPath());
        assertEquals("1", svnPropsRch.getAddedItems().get(0).getRevision());
        assertEquals("trunk", svnPropsRch.getAddedItems().get(1).getPath());
        assertEquals("1", svnPropsRch.getAddedItems().get(1).getRevision());
        assertEquals("trunk/bar.txt", svnPropsRch.getAddedItems().get(2).getPath());
        assertEquals("1", svnPropsRch.getAddedItems().get(2).getRevision());
        assertEquals("trunk/foo.txt", svnPropsRch.getAddedItems().get(3).getPath());
        assertEquals("1", svnPropsRch.getAddedItems().get(3).getRevision());
        HibernateUtil.commitTransaction();
    }

    /**
     * The test runs only when metadata-change detection is on. ALL_AND_FAIL on changeset 2 must
     * throw IllegalArgumentException, and the finally block commits so the transaction is closed
     * either way.
     */
    @Test
    public void cantAddMetadataOnlyChangeSets() throws SourceException, ContentTooLargeException {
        assumeTrue(CrucibleSysProps.DETECT_METADATA_REVISION_CHANGES);

        HibernateUtil.beginTransaction();
        try {
            ReviewCreationTestHelper.addChangeSet(svnPropsRch, svnPropsSource, currentCrucibleUser, "2", null, null, ReviewCreationHelper.MetadataFilter.ALL_AND_FAIL);
            Assert.fail("Excepted an IllegalArgumentException");
        } catch (IllegalArgumentException e) {
            //ok
        } finally {
            HibernateUtil.commitTransaction();
        }
    }

    /**
     * With no filtering, changeset 2 adds each file twice: the new revision 2 followed by its
     * predecessor 1.
     */
    @Test
    public void canAddMetadataOnlyChangeSetsIfNoFiltering() throws SourceException, ContentTooLargeException {
        assumeTrue(CrucibleSysProps.DETECT_METADATA_REVISION_CHANGES);

        HibernateUtil.beginTransaction();
        ReviewCreationTestHelper.addChangeSet(svnPropsRch, svnPropsSource, currentCrucibleUser, "2", null, null, ReviewCreationHelper.MetadataFilter.NONE);

        assertEquals(4L, svnPropsRch.getAddedItems().size());
        assertEquals("trunk/bar.txt", svnPropsRch.getAddedItems().get(0).getPath());
        assertEquals("2", svnPropsRch.getAddedItems().get(0).getRevision());
        assertEquals("trunk/bar.txt", svnPropsRch.getAddedItems().get(1).getPath());
        assertEquals("1", svnPropsRch.getAddedItems().get(1).getRevision());
        assertEquals("trunk/foo.txt", svnPropsRch.getAddedItems().get(2).getPath());
        assertEquals("2", svnPropsRch.getAddedItems().get(2).getRevision());
        assertEquals("trunk/foo.txt", svnPropsRch.getAddedItems().get(3).getPath());
        assertEquals("1", svnPropsRch.getAddedItems().get(3).getRevision());
        HibernateUtil.commitTransaction();
    }

    /**
     * ALL on changeset 2 drops every revision without throwing, so nothing is added.
     */
    @Test
    public void canAddMetadataOnlyChangeSetsIfFilteringWithoutFailure() throws SourceException, ContentTooLargeException {
        assumeTrue(CrucibleSysProps.DETECT_METADATA_REVISION_CHANGES);

        HibernateUtil.beginTransaction();
        ReviewCreationTestHelper.addChangeSet(svnPropsRch, svnPropsSource, currentCrucibleUser, "2", null, null, ReviewCreationHelper.MetadataFilter.ALL);
        assertEquals(0L, svnPropsRch.getAddedItems().size());
        HibernateUtil.commitTransaction();
    }

    /**
     * Turns detection off and shows ALL_AND_FAIL then lets changeset 2 through unchanged. The
     * static flag is restored in finally because other tests read it in assumeTrue; if an
     * assertion fails before the commit, tearDown rolls back.
     */
    @Test
    public void canAddNonMetadataChangeSetsIfSysPropSetToFalse() throws SourceException, ContentTooLargeException {
        HibernateUtil.beginTransaction();

        final boolean original = CrucibleSysProps.DETECT_METADATA_REVISION_CHANGES;
        CrucibleSysProps.DETECT_METADATA_REVISION_CHANGES = false;
        try {
            ReviewCreationTestHelper.addChangeSet(svnPropsRch, svnPropsSource, currentCrucibleUser, "2", null, null, ReviewCreationHelper.MetadataFilter.ALL_AND_FAIL);
            assertEquals(4L, svnPropsRch.getAddedItems().size());
            assertEquals("trunk/bar.txt", svnPropsRch.getAddedItems().get(0).getPath());
            assertEquals("2", svnPropsRch.getAddedItems().get(0).getRevision());
            assertEquals("trunk/bar.txt", svnPropsRch.getAddedItems().get(1).getPath());
            assertEquals("1", svnPropsRch.getAddedItems().get(1).getRevision());
            assertEquals("trunk/foo.txt", svnPropsRch.getAddedItems().get(2).getPath());
            assertEquals("2", svnPropsRch.getAddedItems().get(2).getRevision());
            assertEquals("trunk/foo.txt", svnPropsRch.getAddedItems().get(3).getPath());
            assertEquals("1", svnPropsRch.getAddedItems().get(3).getRevision());
            HibernateUtil.commitTransaction();
        } finally {
            CrucibleSysProps.DETECT_METADATA_REVISION_CHANGES = original;
        }
    }

    /**
     * Changeset 3 mixes changes: ALL_AND_FAIL keeps only the foo.txt pair (3 and its predecessor
     * 2) and does not throw because something remains.
     */
    @Test
    public void canFilterChangeSetsWithMixedMetadataChanges() throws SourceException, ContentTooLargeException {
        assumeTrue(CrucibleSysProps.DETECT_METADATA_REVISION_CHANGES);

        HibernateUtil.beginTransaction();
        ReviewCreationTestHelper.addChangeSet(svnPropsRch, svnPropsSource, currentCrucibleUser, "3", null, null, ReviewCreationHelper.MetadataFilter.ALL_AND_FAIL);
        assertEquals(2L, svnPropsRch.getAddedItems().size());
        assertEquals("trunk/foo.txt", svnPropsRch.getAddedItems().get(0).getPath());
        assertEquals("3", svnPropsRch.getAddedItems().get(0).getRevision());
        assertEquals("trunk/foo.txt", svnPropsRch.getAddedItems().get(1).getPath());
        assertEquals("2", svnPropsRch.getAddedItems().get(1).getRevision());
        HibernateUtil.commitTransaction();
    }

    /**
     * Changeset 4 keeps both files under ALL_AND_FAIL, each as revision 4 followed by 3.
     */
    @Test
    public void canFilterChangeSetsWithOverlappingMetadataChanges() throws SourceException, ContentTooLargeException {
        assumeTrue(CrucibleSysProps.DETECT_METADATA_REVISION_CHANGES);

        HibernateUtil.beginTransaction();
        ReviewCreationTestHelper.addChangeSet(svnPropsRch, svnPropsSource, currentCrucibleUser, "4", null, null, ReviewCreationHelper.MetadataFilter.ALL_AND_FAIL);
        assertEquals(4L, svnPropsRch.getAddedItems().size());
        assertEquals("trunk/bar.txt", svnPropsRch.getAddedItems().get(0).getPath());
        assertEquals("4", svnPropsRch.getAddedItems().get(0).getRevision());
        assertEquals("trunk/bar.txt", svnPropsRch.getAddedItems().get(1).getPath());
        assertEquals("3", svnPropsRch.getAddedItems().get(1).getRevision());
        assertEquals("trunk/foo.txt", svnPropsRch.getAddedItems().get(2).getPath());
        assertEquals("4", svnPropsRch.getAddedItems().get(2).getRevision());
        assertEquals("trunk/foo.txt", svnPropsRch.getAddedItems().get(3).getPath());
        assertEquals("3", svnPropsRch.getAddedItems().get(3).getRevision());
        HibernateUtil.commitTransaction();
    }

    /**
     * After changeset 24 is added with LAST_BRANCH_POINT, a fresh helper adding changeset 22 must
     * report exactly changeset 22's single revision and no messages. The helper is rebuilt so
     * getAddedItems reflects only the second call.
     */
    @Test
    public void testAdd2ChangesetsWithTheSameBranchPointModeShouldAddRevisions() throws SourceException, ContentTooLargeException {
        HibernateUtil.beginTransaction();
        ReviewCreationTestHelper.addChangeSet(svnRch, svnSource, currentCrucibleUser, "24", Review.AttachMethod.LAST_BRANCH_POINT, null, ReviewCreationHelper.MetadataFilter.ALL_AND_FAIL);
        svnRch = new ReviewCreationHelper(svnSource, review, contentManager, mock(NotificationManager.class), new DummySPIUtils(), mock(CommentManager.class), mock(EventPublisher.class));
        ReviewCreationTestHelper.addChangeSet(svnRch, svnSource, currentCrucibleUser, "22", Review.AttachMethod.LAST_BRANCH_POINT, null, ReviewCreationHelper.MetadataFilter.ALL_AND_FAIL);
        HibernateUtil.commitTransaction();
        // The expected list is fetched from the source so the comparison is element by element
        // against the changeset's own revisions.
        final List<CrucibleRevision> changeset22Revisions = svnSource.getChangeSet("22").getRevisions();

        final List<CrucibleRevision> addedItems = svnRch.getAddedItems();

        assertEquals("Only one element should been added", 1, addedItems.size());
        assertEquals("Only revisions from changeset 22 should be added", changeset22Revisions, addedItems);
        assertEquals("0 messages are provided", 0, svnRch.getMessages().size());
    }

    /**
     * Changesets 24 and 22 are added with ITERATION through one helper and committed. A fresh
     * helper adding 23 must then add nothing and report no messages, since all its revisions are
     * already present.
     */
    @Test
    public void testAdd3OverlappingChangesetsShouldAddRevisions() throws SourceException, ContentTooLargeException {
        HibernateUtil.beginTransaction();
        ReviewCreationTestHelper.addChangeSet(svnRch, svnSource, currentCrucibleUser, "24", Review.AttachMethod.ITERATION, null, ReviewCreationHelper.MetadataFilter.ALL_AND_FAIL);
        ReviewCreationTestHelper.addChangeSet(svnRch, svnSource, currentCrucibleUser, "22", Review.AttachMethod.ITERATION, null, ReviewCreationHelper.MetadataFilter.ALL_AND_FAIL);
        HibernateUtil.commitTransaction();
        svnRch = new ReviewCreationHelper(svnSource, review, contentManager, mock(NotificationManager.class), new DummySPIUtils(), mock(CommentManager.class), mock(EventPublisher.class));
        HibernateUtil.beginTransaction();
        ReviewCreationTestHelper.addChangeSet(svnRch, svnSource, currentCrucibleUser, "23", Review.AttachMethod.ITERATION, null, ReviewCreationHelper.MetadataFilter.ALL_AND_FAIL);
        HibernateUtil.commitTransaction();

        final List<CrucibleRevision> addedItems = svnRch.getAddedItems();

        assertEquals("All revisions are already added", 0, addedItems.size());
        assertEquals("0 messages are provided", 0, svnRch.getMessages().size());
    }

    /**
     * NONE passes every revision through, metadata-only ones included: 0 in gives 0 out, 1 gives 1
     * and 2 give 2.
     */
    @Test
    public void noneFilterFiltersNone() {
        assumeTrue(CrucibleSysProps.DETECT_METADATA_REVISION_CHANGES);
        
        assertEquals(0, ReviewCreationHelper.MetadataFilter.NONE.filter(contentManager, svnPropsSource, Collections.<CrucibleRevision>emptyList()).size());
        assertEquals(1, ReviewCreationHelper.MetadataFilter.NONE.filter(contentManager, svnPropsSource, Arrays.asList(new CrucibleRevision())).size());
        assertEquals(1, ReviewCreationHelper.MetadataFilter.NONE.filter(contentManager, svnPropsSource, Arrays.asList(newMetadataOnlyRevision())).size());
        assertEquals(2, ReviewCreationHelper.MetadataFilter.NONE.filter(contentManager, svnPropsSource, Arrays.asList(new CrucibleRevision(), newMetadataOnlyRevision())).size());
    }

    /**
     * ALL drops only revisions flagged as metadata-only. A default CrucibleRevision survives, so a
     * list of one plain and one metadata-only revision gives 1, and two metadata-only revisions
     * give 0 without failing.
     */
    @Test
    public void allFilterFiltersAll() {
        assumeTrue(CrucibleSysProps.DETECT_METADATA_REVISION_CHANGES);

        assertEquals(0, ReviewCreationHelper.MetadataFilter.ALL.filter(contentManager, svnPropsSource, Collections.<CrucibleRevision>emptyList()).size());
        assertEquals(1, ReviewCreationHelper.MetadataFilter.ALL.filter(contentManager, svnPropsSource, Arrays.asList(new CrucibleRevision())).size());
        assertEquals(0, ReviewCreationHelper.MetadataFilter.ALL.filter(contentManager, svnPropsSource, Arrays.asList(newMetadataOnlyRevision())).size());
        assertEquals(2, ReviewCreationHelper.MetadataFilter.ALL.filter(contentManager, svnPropsSource, Arrays.asList(new CrucibleRevision(), new CrucibleRevision())).size());
        assertEquals(1, ReviewCreationHelper.MetadataFilter.ALL.filter(contentManager, svnPropsSource, Arrays.asList(new CrucibleRevision(), newMetadataOnlyRevision())).size());
        assertEquals(0, ReviewCreationHelper.MetadataFilter.ALL.filter(contentManager, svnPropsSource, Arrays.asList(newMetadataOnlyRevision(), newMetadataOnlyRevision())).size());
    }

    /**
     * ALL_AND_FAIL filters like ALL and does not throw while at least one revision remains, or
     * when the input was empty to begin with.
     */
    @Test
    public void allAndFailFilterFiltersButDoesntFailIfRevsRemain() {
        assumeTrue(CrucibleSysProps.DETECT_METADATA_REVISION_CHANGES);

        assertEquals(0, ReviewCreationHelper.MetadataFilter.ALL_AND_FAIL.filter(contentManager, svnPropsSource, Collections.<CrucibleRevision>emptyList()).size());
        assertEquals(1, ReviewCreationHelper.MetadataFilter.ALL_AND_FAIL.filter(contentManager, svnPropsSource, Arrays.asList(new CrucibleRevision())).size());
        assertEquals(2, ReviewCreationHelper.MetadataFilter.ALL_AND_FAIL.filter(contentManager, svnPropsSource, Arrays.asList(new CrucibleRevision(), new CrucibleRevision())).size());
        assertEquals(1, ReviewCreationHelper.MetadataFilter.ALL_AND_FAIL.filter(contentManager, svnPropsSource, Arrays.asList(new CrucibleRevision(), newMetadataOnlyRevision())).size());
    }

    /**
     * Two metadata-only revisions leave nothing after filtering, which must make ALL_AND_FAIL
     * throw IllegalArgumentException.
     */
    @Test
    public void allAndFailFilterFailsIfNoRevsRemain() {
        assumeTrue(CrucibleSysProps.DETECT_METADATA_REVISION_CHANGES);
        
        try {
            ReviewCreationHelper.MetadataFilter.ALL_AND_FAIL.filter(contentManager, svnPropsSource, Arrays.asList(newMetadataOnlyRevision(), newMetadataOnlyRevision()));
            fail("Expected IllegalArgumentException");
        } catch (IllegalArgumentException e) {
            //ok
        }
    }

    /**
     * The helper is built with a publisher that records every event. Adding changeset 24 must
     * publish exactly one revision-data-changed event carrying both added revisions.
     */
    @Test
    public void testAddNewFrxRevisionPublishedEventContainsAllCrucibleRevisions() throws Exception {
        final List<Object> publishedEvents = newArrayList();
        svnRch = new ReviewCreationHelper(svnSource, review, contentManager, mock(NotificationManager.class), new DummySPIUtils(), mock(CommentManager.class), new DummyEventPublisher() {
            @Override
            public void publish(Object event) {publishedEvents.add(event);}
        });

        HibernateUtil.beginTransaction();
        ReviewCreationTestHelper.addChangeSet(svnRch, svnSource, currentCrucibleUser, "24", Review.AttachMethod.LAST_BRANCH_POINT, null, ReviewCreationHelper.MetadataFilter.ALL_AND_FAIL);
        HibernateUtil.commitTransaction();

        assertEquals("Only one event is published", 1, publishedEvents .size());
        // getOnlyElement would throw if there were not exactly one event, and the cast fails if
        // the event is of another type.
        final ReviewItemRevisionDataChangedEventImpl reviewItemRevisionDataChangedEvent = (ReviewItemRevisionDataChangedEventImpl) Iterables.getOnlyElement(publishedEvents);
        Collection<ReviewItemRevisionData> addedRevisions = reviewItemRevisionDataChangedEvent.getAddedRevisions();
        assertEquals("Published event contains 2 revisions", 2, addedRevisions.size());
    }

    /**
     * Changeset 22 is added once, then the recorded events are cleared so only the second,
     * identical addition is counted. That second addition must publish nothing.
     */
    @Test
    public void testAddOldFrxRevisionEventIsNotPublished() throws Exception {
        final List<Object> publishedEvents = newArrayList();
        svnRch = new ReviewCreationHelper(svnSource, review, contentManager, mock(NotificationManager.class), new DummySPIUtils(), mock(CommentManager.class), new DummyEventPublisher() {
            @Override
            public void publish(Object event) {publishedEvents.add(event);}
        });
        HibernateUtil.beginTransaction();
        ReviewCreationTestHelper.addChangeSet(svnRch, svnSource, currentCrucibleUser, "22", Review.AttachMethod.LAST_BRANCH_POINT, null,ReviewCreationHelper.MetadataFilter.ALL_AND_FAIL);
        HibernateUtil.commitTransaction();
        publishedEvents.clear();

        HibernateUtil.beginTransaction();
        ReviewCreationTestHelper.addChangeSet(svnRch, svnSource, currentCrucibleUser, "22", Review.AttachMethod.LAST_BRANCH_POINT, null,ReviewCreationHelper.MetadataFilter.ALL_AND_FAIL);
        HibernateUtil.commitTransaction();
        assertEquals("0 events should be published", 0, publishedEvents.size());
    }

    /**
     * Re-adding changeset 22 through a fresh helper must add nothing and report no messages; the
     * fresh helper keeps the first call's results out of the counts.
     */
    @Test
    public void testNoAddingRevisionAlreadyExistNoMessageReturned() throws Exception {
        HibernateUtil.beginTransaction();
        ReviewCreationTestHelper.addChangeSet(svnRch, svnSource, currentCrucibleUser, "22", Review.AttachMethod.LAST_BRANCH_POINT, null,ReviewCreationHelper.MetadataFilter.ALL_AND_FAIL);
        HibernateUtil.commitTransaction();

        svnRch = new ReviewCreationHelper(svnSource, review, contentManager, mock(NotificationManager.class), new DummySPIUtils(), mock(CommentManager.class), mock(EventPublisher.class));
        HibernateUtil.beginTransaction();
        ReviewCreationTestHelper.addChangeSet(svnRch, svnSource, currentCrucibleUser, "22", Review.AttachMethod.LAST_BRANCH_POINT, null,ReviewCreationHelper.MetadataFilter.ALL_AND_FAIL);
        HibernateUtil.commitTransaction();

        assertEquals("0 revisions should be added", 0, svnRch.getAddedItems().size());
        assertEquals("0 messages are provided",0, svnRch.getMessages().size());
    }

    /**
     * Builds a revision with only the modified flag set and the added, binary, moved, copied and
     * deletion flags cleared. The filter tests expect ALL and ALL_AND_FAIL to drop this
     * combination and NONE to keep it, while a default CrucibleRevision is kept by all three.
     */
    private CrucibleRevision newMetadataOnlyRevision() {
        CrucibleRevision rev = new CrucibleRevision();
        rev.setModified(true);
        rev.setAdded(false);
        rev.setBinary(false);
        rev.setMoved(false);
        rev.setCopied(false);
        rev.setDeletion(false);
        return rev;
    }

    /**
     * Closes the thread's session and opens a new one, then reloads everything the tests touch
     * afterwards: the user, the login, the CVS source, the review by id and cvsRch. Only the CVS
     * helper and source are rebuilt; svnRch and svnPropsRch still hold the review object from
     * before.
     */
    private void closeAndOpenNewSession() throws Exception {
        HibernateUtil.closeSession();
        HibernateUtil.currentSession();
        currentCrucibleUser = ModelUtils.makeAndSaveUser("fred");
        currentUser = createTrustedUserLogin("fred");
        cvsSource = sourceFactory.getSource(cvsHandle.acquireEngine().getRevisionCache().getRepositoryName(), currentUser);
        review = reviewManager.getReviewById(review.getId());
        cvsRch = new ReviewCreationHelper(cvsSource, review, contentManager, mock(NotificationManager.class), new DummySPIUtils(), mock(CommentManager.class), mock(EventPublisher.class));
    }

    /**
     * Adds the user to the group set up in setUp before creating the login, so the login carries
     * that group's FISHEYE_USER and CRUCIBLE_USER permissions. Calling it before setUp has created
     * the group depends on behaviour not shown here.
     */
    private UserLogin createTrustedUserLogin(String username) throws DbException, LicensePolicyException {
        final GroupMembershipManager gmm = (GroupMembershipManager) SpringContext.getComponentByClass(GroupMembershipManager.class);
        gmm.addUserToGroup(GroupName.create("team-1"), username);
        return AppConfig.getsConfig().getUserManager().createTrustedUserLogin(username);
    }

}
