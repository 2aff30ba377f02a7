/*
 * Test base for checking whether a star's target exists, backed by a real database and the sanity
 * test repositories. setUp clears stored data and makes sure user "starman" exists in both the
 * user manager and the Crucible model. It then pushes that user as the effective principal,
 * installs a dummy request context and creates the default permission scheme in its own committed
 * transaction; tearDown undoes these steps. Subclasses build a StarKey with one of the create
 * helpers and pass it to testStar, which saves a star, checks it against the expected existence
 * and deletes it again.
 */
package com.atlassian.fisheye.dbtest;

import com.atlassian.crucible.filters.CrucibleFilter;
import com.atlassian.fecru.user.EffectiveUserProviderImpl;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fisheye.stars.StarManager;
import com.atlassian.fisheye.stars.StarType;
import com.atlassian.fisheye.stars.model.ChangesetStar;
import com.atlassian.fisheye.stars.model.ChartStar;
import com.atlassian.fisheye.stars.model.CommentStar;
import com.atlassian.fisheye.stars.model.CommitterStar;
import com.atlassian.fisheye.stars.model.DiffStar;
import com.atlassian.fisheye.stars.model.FileStar;
import com.atlassian.fisheye.stars.model.ProjectStar;
import com.atlassian.fisheye.stars.model.QuickSearchStar;
import com.atlassian.fisheye.stars.model.RepositoryStar;
import com.atlassian.fisheye.stars.model.ReviewStar;
import com.atlassian.fisheye.stars.model.RevisionStar;
import com.atlassian.fisheye.stars.model.Star;
import com.atlassian.fisheye.stars.model.StarKey;
import com.atlassian.fisheye.stars.model.UserStar;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.hibernate.HibernateUtilCurrentSessionProvider;
import com.evbevex.crucible.model.managers.PermissionManager;
import com.evbevex.crucible.model.managers.PermissionManagerTestUtil;
import com.evbevex.crucible.model.managers.ReviewManager;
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

import junit.framework.TestCase;

public class StarValidationTestBase extends TestCase {

    /**
     * One name serves as the user manager account, the Crucible model user and the owner of every
     * star built here.
     */
    public static final String USERNAME = "starman";

    /**
     * Star manager that testStar queries for the user's stars and uses to remove them; it is
     * private, so subclasses reach it only through testStar.
     */
    private StarManager universe;
    protected UserLogin currentUser;
    protected UserManager um;
    protected GroupMembershipManager groupMembershipManager;
    protected String rep;
    protected FecruUser currentCrucibleUser;
    protected ReviewManager reviewManager;
    protected EffectiveUserProviderImpl effectiveUserProvider;


    @Override
    public void setUp() throws Exception {
        // Verifies that the instance starts clean, then clears stored data before any fixture is
        // built.
        TestFishEyeInstances.checkCleanStart();
        TestFishEyeInstances.deleteData0();
        // Paired with popThreadInstance in tearDown, so each test gets its own thread-scoped
        // disposer.
        Disposer.pushThreadInstance();


        RepositoryHandle handle = TestFishEyeInstances.getSanity1Repos();
        um = (UserManager) SpringContext.getComponentByClass(UserManager.class);

        rep = handle.getName();

        // The account is added only when absent, so a later run finds the existing user instead of
        // adding it again.
        if (um.getUser(USERNAME) == null) {
            um.addUser(USERNAME, USERNAME, USERNAME, USERNAME, true);
        }

        groupMembershipManager = (GroupMembershipManager) SpringContext.getComponentByClass(GroupMembershipManager.class);


        currentCrucibleUser = ModelUtils.makeAndSaveUser(USERNAME);
        currentUser = createTrustedUserLogin(USERNAME);

        effectiveUserProvider = (EffectiveUserProviderImpl) SpringContext.getComponent(EffectiveUserProviderImpl.class, "effectiveUserProvider");
        // Makes currentUser the effective principal for manager calls; tearDown pops it, so a push
        // without the matching pop would leak into the next test on this thread.
        effectiveUserProvider.pushEffectivePrincipal(currentUser, currentCrucibleUser);
        // Installs a context built on a dummy request with a null second argument; tearDown resets
        // it to null.
        CrucibleFilter.setContext(new CrucibleFilter.Context(new DummyHttpServletRequest(), null));

        universe = (StarManager) SpringContext.getComponentByClass(StarManager.class);
        reviewManager = (ReviewManager) SpringContext.getComponentByClass(ReviewManager.class);

        // The default permission scheme is created and committed in its own transaction, so later
        // transactions in the test can see it.
        HibernateUtil.beginTransaction();
        PermissionManagerTestUtil.checkAndCreateDefaultPS(new HibernateUtilCurrentSessionProvider(), (PermissionManager) SpringContext.getComponentByClass(PermissionManager.class));
        HibernateUtil.commitTransaction();
    }

    @Override
    protected void tearDown() throws Exception {
        // Rolls back any transaction a failed test left open before the session is closed.
        HibernateUtil.forceRollbackTransaction();
        HibernateUtil.closeSession();
        effectiveUserProvider.popEffectivePrincipal();
        Disposer.popThreadInstance();
        TestFishEyeInstances.stop();
        TestFishEyeInstances.checkCleanStart();
        CrucibleFilter.setContext(null);
    }

    /**
     * Saves and commits the star first, so the manager's lookup in a new query sees it. With
     * exists true, both targetExists and membership in getStarsForUser must hold; with exists
     * false, both must fail, so the test expects the per-user list to leave out stars whose target
     * is missing. Removal runs in a separate committed transaction.
     */
    protected void testStar(StarKey key, boolean exists) throws Exception {

        HibernateUtil.beginTransaction();
        Star star = constructStarSansFactory(key);
        HibernateUtil.currentSession().save(star);
        HibernateUtil.commitTransaction();

        if (exists) {
            assertTrue("Existential star did not exist", star.targetExists());
            assertTrue("User did not have existing star", universe.getStarsForUser(currentUser.getUserName()).contains(star));
        } else {
            assertFalse("Star that should not exist defies reality", star.targetExists());
            assertFalse("User did have non-existing star", universe.getStarsForUser(currentUser.getUserName()).contains(star));
        }

        HibernateUtil.beginTransaction();
        universe.removeStar(star.getId(), currentUser);
        HibernateUtil.commitTransaction();

    }

    /**
     * Only intKey1 is set; the key's type is stored by the StarType's name.
     */
    protected StarKey createIntStarKey(StarType type, int intKey1) {
        StarKey key = new StarKey(type.getName());
        key.setIntKey1(intKey1);
        return key;
    }

    protected StarKey createTwoStringStarKey(StarType type, String stringKey1, String stringKey2) {
        StarKey key = new StarKey(type.getName());
        key.setStringKey1(stringKey1);
        key.setStringKey2(stringKey2);
        return key;
    }

    protected StarKey createThreeStringStarKey(StarType type, String stringKey1, String stringKey2, String stringKey3) {
        // The helpers build on one another: three strings extends two, and five extends three.
        StarKey key = createTwoStringStarKey(type, stringKey1, stringKey2);
        key.setStringKey3(stringKey3);
        return key;
    }

    protected StarKey createFiveStringStarKey(StarType type, String stringKey1, String stringKey2, String stringKey3, String stringKey4, String stringKey5) {
        StarKey key = createThreeStringStarKey(type, stringKey1, stringKey2, stringKey3);
        key.setStringKey4(stringKey4);
        key.setStringKey5(stringKey5);
        return key;
    }

    protected UserLogin createTrustedUserLogin(String username) throws DbException, LicensePolicyException {
        UserLogin userLogin = um.createTrustedUserLogin(username);
        return userLogin;
    }

    /**
     * Looks the StarType up again from the key's item type and builds the matching model class,
     * owned by the current user, without going through a factory. Any type without a case below
     * reaches the default branch and throws.
     */
    private Star constructStarSansFactory(StarKey key) throws Exception {
        StarType type = StarType.getById(key.getItemType());

        switch (type) {
            case CHANGESET:
                return new ChangesetStar(key, currentUser.getUserName());
            case COMMITTER:
                return new CommitterStar(key, currentUser.getUserName());
            case CHART:
                return new ChartStar(key, currentUser.getUserName());
            case DIFF:
                return new DiffStar(key, currentUser.getUserName());
            case FILE:
                return new FileStar(key, currentUser.getUserName());
            case QUICKSEARCH:
                return new QuickSearchStar(key, currentUser.getUserName());
            case REPOSITORY:
                return new RepositoryStar(key, currentUser.getUserName());
            case REVISION:
                return new RevisionStar(key, currentUser.getUserName());
            case USER:
                return new UserStar(key, currentUser.getUsername());
            case PROJECT:
                return new ProjectStar(key, currentUser.getUsername());
            case REVIEW:
                return new ReviewStar(key, currentUser.getUsername());
            case COMMENT:
                return new CommentStar(key, currentUser.getUsername());
            default:
                throw new Exception("Star not created due to bad star type");
        }


    }

}
