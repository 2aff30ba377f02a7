/*
 * Shared JUnit base for service-level tests. Before each test it resets and loads a test FishEye
 * instance, creates a group and three users, makes one of them the effective principal, and
 * fetches services and managers from SpringContext into protected fields that subclasses use
 * directly. It builds a DefaultSourceFactory by hand, with a dummy SCM module manager, a Mockito
 * mock of NotificationManager and the real content, user and repository managers. Teardown rolls
 * back any open Hibernate transaction, closes the session, restores the anonymous principal, pops
 * the Disposer thread instance and stops the instance. Helpers switch to the anonymous principal
 * and assert that a Runnable fails with a given exception type.
 */
package com.evbevex.crucible.spi;

import com.atlassian.crucible.spi.impl.SPIUtils;
import com.atlassian.crucible.spi.services.NotFoundException;
import com.atlassian.crucible.spi.services.NotPermittedException;
import com.atlassian.crucible.spi.services.ReviewService;
import com.atlassian.fecru.user.EffectiveUserProviderImpl;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.GroupName;
import com.atlassian.fecru.user.UserPermissionsTestRule;
import com.atlassian.fisheye.spi.TxTemplate;
import com.atlassian.fisheye.spi.services.RevisionDataService;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.managers.CommentManager;
import com.evbevex.crucible.model.managers.PermissionManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.model.managers.UserActionManager;
import com.evbevex.crucible.model.managers.impl.DefaultReviewManager;
import com.evbevex.crucible.notification.NotificationManager;
import com.evbevex.crucible.revision.managers.ContentManager;
import com.evbevex.crucible.revision.source.DefaultSourceFactory;
import com.evbevex.crucible.util.AssertUtils;
import com.evbevex.crucible.util.DummyScmModuleManager;
import com.evbevex.crucible.util.UseTestSpringContextTestCase;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.user.GroupMembershipManager;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.util.Disposer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.mockito.Mockito;

public abstract class ServiceTestBase extends UseTestSpringContextTestCase {

    /**
     * After setup this holds the same object as fred and is paired with currentUser as the
     * effective principal.
     */
    protected FecruUser currentCrucibleUser;

    protected FecruUser fred;
    protected FecruUser joe;
    protected FecruUser jim;

    protected UserLogin currentUser;
    protected TxTemplate txTemplate;
    protected DefaultReviewManager reviewManager;
    protected ReviewService reviewService;
    protected RevisionDataService revisionService;

    protected SPIUtils spiUtils;
    protected DefaultSourceFactory sourceFactory;
    protected ContentManager contentManager;
    protected UserManager userManager;
    protected GroupMembershipManager groupMembershipManager;
    protected CommentManager commentManager;
    protected EffectiveUserProviderImpl effectiveUserProvider;
    protected PermissionManager permissionManager;

    public UserPermissionsTestRule userPermissionsTestRule;

    @Before
    public void setupServiceTest() throws Exception {
        // The instance is checked, emptied and then loaded with sanity data, in that order; the
        // Disposer thread instance pushed here is popped at the end of tearDownServiceTest.
        TestFishEyeInstances.checkCleanStart();
        TestFishEyeInstances.deleteData0();
        Disposer.pushThreadInstance();

        TestFishEyeInstances.loadSanity1();
        userManager = (UserManager) SpringContext.getComponentByClass(UserManager.class);
        // The group must exist before createTrustedUserLogin adds a user to it further down.
        userManager.addGroup(GroupName.create("team-1"));

        userPermissionsTestRule = (UserPermissionsTestRule) SpringContext.createComponent(UserPermissionsTestRule.class);
        // before() runs ahead of the addFecruUser calls that depend on it.
        userPermissionsTestRule.before();
        
        joe = userPermissionsTestRule.addFecruUser("joe", "joe", "joe");
        jim = userPermissionsTestRule.addFecruUser("jim", "jim", "jim");
        currentCrucibleUser = userPermissionsTestRule.addFecruUser("fred", "fred", "fred");
        fred = currentCrucibleUser;

        groupMembershipManager = (GroupMembershipManager) SpringContext.getComponentByClass(GroupMembershipManager.class);
        // Resetting and then calling getInstance gives each test freshly initialised user actions
        // before ACTION_VIEW is used on the next lines.
        UserActionManager.resetForTests();
        UserActionManager.getInstance(); // initialize

        this.permissionManager = (PermissionManager) SpringContext.getComponentByClass(PermissionManager.class);
        // The default permission scheme no longer grants the view action to anonymous users, so
        // tests that switch to the anonymous principal are not given view by that scheme.
        permissionManager.getDefaultPermissionScheme().removeAnonAction(UserActionManager.ACTION_VIEW);

        currentUser = createTrustedUserLogin("fred");
        effectiveUserProvider = (EffectiveUserProviderImpl)
                SpringContext.getComponent(EffectiveUserProviderImpl.class, "effectiveUserProvider");

        txTemplate = (TxTemplate) SpringContext.getComponent("txTemplate");
        // Every later call through txTemplate runs as this login and user until useAnonUser,
        // doAsAnonUser or teardown changes it.
        txTemplate.setEffectivePrincipal(currentUser, currentCrucibleUser);

        reviewManager = (DefaultReviewManager) SpringContext.getComponentByClass(ReviewManager.class);
        reviewService = (ReviewService) SpringContext.getComponent("reviewService");
        revisionService = (RevisionDataService) SpringContext.getComponent("revisionDataService");
        spiUtils = (SPIUtils) SpringContext.getComponentByClass(SPIUtils.class);
        contentManager = (ContentManager) SpringContext.getComponentByClass(ContentManager.class);
        // Built directly rather than taken from Spring, so only the collaborators set on the
        // following lines are wired into it.
        sourceFactory = new DefaultSourceFactory();
        sourceFactory.setScmModuleManager(new DummyScmModuleManager());
        sourceFactory.setNotificationManager(Mockito.mock(NotificationManager.class));
        sourceFactory.setContentManager(contentManager);

        sourceFactory.setUserManager(userManager);
        sourceFactory.setRepositoryManager((RepositoryManager) SpringContext.getComponentByClass(RepositoryManager.class));

        commentManager = (CommentManager) SpringContext.getComponent("commentManager");
    }

    @After
    public final void tearDownServiceTest() throws Exception {
        // rollback anything in case a test fails with an exception without rolling back properly
        HibernateUtil.forceRollbackTransaction();
        HibernateUtil.closeSession();

        userPermissionsTestRule.after();

        // Closed again after userPermissionsTestRule.after(), so no session remains open when the
        // principal is reset and the instance stops.
        HibernateUtil.closeSession();
        // Resets the principal to anonymous so the next test does not inherit the current user.
        txTemplate.setEffectivePrincipal(Principal.Anonymous.ANON, null);

        Disposer.popThreadInstance();

        currentCrucibleUser = null;
        currentUser = null;
        fred = null;
        joe = null;
        jim = null;
        txTemplate = null;

        reviewManager = null;
        spiUtils = null;
        contentManager = null;
        sourceFactory = null;

        // Stopping comes last, after every session is closed and the Disposer thread instance is
        // popped.
        TestFishEyeInstances.stop();
    }

    /**
     * Replaces the principal outright with nothing to restore it; it stays anonymous until another
     * setEffectivePrincipal call or teardown.
     */
    protected void useAnonUser() {
        txTemplate.setEffectivePrincipal(Principal.Anonymous.ANON, null);
    }

    /**
     * Pushes the anonymous principal only for the callable and pops it in finally, so the previous
     * principal returns even when the callable throws; the callable's result is returned as is.
     */
    protected <T> T doAsAnonUser(Callable<T> callable) throws Exception {
        try {
            txTemplate.pushEffectivePrincipal(Principal.Anonymous.ANON, null);
            return callable.call();
        } finally {
            txTemplate.popEffectivePrincipal();
        }
    }

    /**
     * Creates the login and puts that user in "team-1", which must already exist, as it does once
     * setupServiceTest has run.
     */
    protected UserLogin createTrustedUserLogin(String username)
            throws DbException, LicensePolicyException {
        UserLogin ul = userManager.createTrustedUserLogin(username);
        groupMembershipManager.addUserToGroup(GroupName.create("team-1"), ul.getUsername());
        return ul;
    }

    protected void assertDocumentNotFound(Runnable action) {
        assertException("Non-existent document should not have been found.", NotFoundException.class, action);
    }

    /**
     * Defaults autoAnonymize to true, so the principal is left anonymous after the check.
     */
    protected void assertAnonUserCannotDo(Runnable action, String type) {
        assertAnonUserCannotDo(action, type, true);
    }

    /**
     * With autoAnonymize false, the action runs as whatever principal is current.
     */
    protected void assertAnonUserCannotDo(Runnable action, String type, boolean autoAnonymize) {
        if (autoAnonymize) {
            useAnonUser();
        }

        assertException("anon user should not have been allowed to " + type,
                NotPermittedException.class, action);
    }

    /**
     * A subclass of the expected type also passes, because the check uses isAssignableFrom:
     * expecting NotFoundException, a subclass of it passes, while an IllegalStateException fails
     * with a message naming both classes.
     */
    protected void assertException(String message,
                                   Class<? extends Exception> expectedException, Runnable action) {
        try {
            action.run();

            // Assert.fail throws AssertionError, an Error rather than an Exception, so it escapes
            // the catch below and fails the test when the action completes normally.
            Assert.fail(expectedException.getName()
                    + " expected: " + message);
        } catch (Exception e) {
            Assert.assertTrue(String.format(
                    "Unexpected exception occured. Expected: %s, actual: %s",
                    expectedException.getName(),
                    e.getClass().getName()), expectedException.isAssignableFrom(e.getClass()));
        }
    }

    protected void assertBeansEqual(Object desired, Object actual) {
        AssertUtils.assertBeansEqual(desired, actual);
    }

    /**
     * Passes only while HibernateUtil reports no current session.
     */
    protected void assertNoSession() {
        Assert.assertFalse(HibernateUtil.isCurrentSession());
    }
}
