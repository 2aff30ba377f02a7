/*
 * Builds a shared integration fixture for activity item tests and tears it down after each one.
 * setUp wipes test data and opens a thread disposer scope. It loads the sample repository, turns
 * on the user permissions rule and fetches managers from the Spring context. It creates the users
 * reviewer and creator in group team-1 and pushes creator as the effective principal. It then sets
 * a request context, looks up the repository source as creator, and commits the default permission
 * scheme. tearDown undoes these steps, so subclasses may use the protected fields only between the
 * two.
 */
package com.atlassian.crucible.activity.review;

import com.atlassian.crucible.filters.CrucibleFilter;
import com.atlassian.crucible.spi.impl.SPIUtils;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.user.EffectiveUserProviderImpl;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.GroupName;
import com.atlassian.fecru.user.UserPermissionsTestRule;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.hibernate.HibernateUtilCurrentSessionProvider;
import com.evbevex.crucible.model.managers.CommentManager;
import com.evbevex.crucible.model.managers.PermissionManager;
import com.evbevex.crucible.model.managers.PermissionManagerTestUtil;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.revision.managers.ContentManager;
import com.evbevex.crucible.revision.source.Source;
import com.evbevex.crucible.revision.source.SourceFactory;
import com.evbevex.crucible.tags.ReviewUtil;
import com.evbevex.dbutils.ModelUtils;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.user.GroupMembershipManager;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.web.filters.DummyHttpServletRequest;

import org.junit.After;
import org.junit.Before;

/**
 * Base class for activity items tests, prepares {@link ReviewManager}, user permissions rule, etc.
 */
public abstract class ActivityItemTestBase {

    protected ProjectManager pm;
    protected FecruUser currentUser;
    protected UserLogin reviewerUserLogin;
    protected UserLogin currentUserLogin;
    protected Source cvsSource;
    protected ContentManager contentManager;
    protected SourceFactory sourceFactory;

    /**
     * Handle to the sample repository; setUp reads its repository name to look up cvsSource.
     */
    protected RepositoryHandle cvsHandle;

    protected FecruUser creator;
    protected FecruUser reviewer;
    protected ReviewManager reviewManager;
    protected UserManager userManager;
    protected GroupMembershipManager groupMembershipManager;
    protected SPIUtils spiUtils;
    protected EffectiveUserProviderImpl effectiveUserProvider;
    protected CommentManager commentManager;
    protected EventPublisher eventPublisher;
    protected UserPermissionsTestRule userPermissionsTestRule;

    @Before
    public void setUp() throws Exception {
        // clean up from last time
        ReviewUtil.resetEffectiveUserProvider();
        // The same clean-start check also ends tearDown, so each test is bracketed by it.
        TestFishEyeInstances.checkCleanStart();
        TestFishEyeInstances.deleteData0();

        // Paired with popThreadInstance in tearDown, so the scope opened here lasts one test.
        Disposer.pushThreadInstance();

        cvsHandle = TestFishEyeInstances.getSanity1Repos();

        // create user permissions rule and "turn it on"
        userPermissionsTestRule = (UserPermissionsTestRule) SpringContext.createComponent(UserPermissionsTestRule.class);
        // before() must run ahead of the addFecruUser calls below, and after() is the first step
        // of tearDown.
        userPermissionsTestRule.before();

        reviewManager = (ReviewManager) SpringContext.getComponentByClass(ReviewManager.class);
        spiUtils = (SPIUtils) SpringContext.getComponentByClass(SPIUtils.class);
        contentManager = (ContentManager) SpringContext.getComponentByClass(ContentManager.class);
        effectiveUserProvider = (EffectiveUserProviderImpl) SpringContext.getComponent("effectiveUserProvider");
        userManager = (UserManager) SpringContext.getComponentByClass(UserManager.class);
        // The group must exist before createTrustedUserLogin adds each login to it.
        userManager.addGroup(GroupName.create("team-1"));
        groupMembershipManager = (GroupMembershipManager) SpringContext.getComponentByClass(GroupMembershipManager.class);
        // Each user is added to the permissions rule, saved as a model user and given a trusted
        // login, in that order.
        userPermissionsTestRule.addFecruUser("reviewer", "reviewer", "reviewer@email.com");
        reviewer = ModelUtils.makeAndSaveUser("reviewer");
        reviewerUserLogin = createTrustedUserLogin("reviewer");
        eventPublisher = (EventPublisher) SpringContext.getComponentByClass(EventPublisher.class);

        userPermissionsTestRule.addFecruUser("creator", "creator", "creator@email.com");
        creator = ModelUtils.makeAndSaveUser("creator");

        currentUser = creator;
        currentUserLogin = createTrustedUserLogin("creator");
        // Creator becomes the effective principal for the test; tearDown pops it again.
        effectiveUserProvider.pushEffectivePrincipal(currentUserLogin, currentUser);

        // Gives code under test a request context built on a dummy request; tearDown sets the
        // context back to null.
        CrucibleFilter.setContext(new CrucibleFilter.Context(new DummyHttpServletRequest(), null));

        sourceFactory = (SourceFactory) SpringContext.getComponentByClass(SourceFactory.class);
        // The source is looked up by the sample repository's name, as the creator login.
        cvsSource = sourceFactory.getSource(cvsHandle.acquireEngine().getRevisionCache().getRepositoryName(), currentUserLogin);

        pm = ModelUtils.getProjectManager();
        commentManager = ModelUtils.getCommentManager();
        
        // The default permission scheme is created in its own transaction and committed, so the
        // rollback in tearDown does not undo it.
        HibernateUtil.beginTransaction();
        PermissionManagerTestUtil.checkAndCreateDefaultPS(new HibernateUtilCurrentSessionProvider(), (PermissionManager)SpringContext.getComponentByClass(PermissionManager.class));
        HibernateUtil.commitTransaction();
    }

    @After
    public void tearDown() throws Exception {
        userPermissionsTestRule.after();
        ReviewUtil.resetEffectiveUserProvider();

        // Any transaction a test left open is rolled back before the session is closed, so changes
        // made inside tests are not committed.
        HibernateUtil.forceRollbackTransaction();
        HibernateUtil.closeSession();

        effectiveUserProvider.popEffectivePrincipal();
        Disposer.popThreadInstance();
        TestFishEyeInstances.stop();
        TestFishEyeInstances.checkCleanStart();
        CrucibleFilter.setContext(null);
    }

    /**
     * Creates a trusted login and adds that user to team-1; it needs userManager,
     * groupMembershipManager and the group from setUp, so call it only after those lines have run.
     */
    protected UserLogin createTrustedUserLogin(String username) throws DbException, LicensePolicyException {
        UserLogin ul = userManager.createTrustedUserLogin(username);
        groupMembershipManager.addUserToGroup(GroupName.create("team-1"), ul.getUsername());
        return ul;
    }
}
