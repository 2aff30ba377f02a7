/*
 * Prepares the environment for service tests. It stops any running fixtures, loads the sanity
 * repository, creates two users and a group granted FishEye and Crucible user permissions, saves
 * matching model users, and makes fred the effective principal of the Spring txTemplate.
 * Subclasses build services with txTemplate, switch to anonymous access with useAnonUser, and
 * check results with the expect and assertBeansEqual helpers. tearDown resets the principal to
 * anonymous and pops the Disposer instance pushed in setUp.
 */
package com.atlassian.fisheye.it.spi;

import com.atlassian.crucible.spi.services.NotFoundException;
import com.atlassian.crucible.spi.services.NotPermittedException;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.GroupName;
import com.atlassian.fisheye.spi.TxTemplate;
import com.atlassian.fisheye.user.permissions.GlobalPermissionManager;
import com.atlassian.fisheye.user.permissions.GlobalPermissionType;
import com.atlassian.fisheye.util.UseTestSpringContextTestCase;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.managers.PermissionManager;
import com.evbevex.crucible.model.managers.UserActionManager;
import com.evbevex.dbutils.ModelUtils;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.user.GroupMembershipManager;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.util.TestUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections.BeanMap;

/**
 * A base test class that sets up the various FeCru services and users used in service tests.
 * <p/>
 * Use the two users "fred" and "joe" to test access by various users.
 */
abstract public class ServiceTestBase extends UseTestSpringContextTestCase {

    /**
     * Model user for the default principal; setUp exposes the same object as fred.
     */
    private FecruUser currentCrucibleUser;
    protected FecruUser fred;
    protected FecruUser joe;
    /**
     * Login made by createTrustedUserLogin, whose user has already been added to the permitted
     * group.
     */
    private UserLogin currentUser;
    private Principal currentTxUser;
    protected TxTemplate txTemplate;

    protected static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
    protected UserManager userManager;
    protected GroupMembershipManager groupMembershipManager;
    protected PermissionManager permissionManager;

    protected void setUp() throws Exception {
        super.setUp();
        // Stopped before a Disposer instance is pushed and the sanity repository is loaded, so
        // each test starts from a freshly loaded fixture.
        TestFishEyeInstances.stop();
        Disposer.pushThreadInstance();
        TestFishEyeInstances.loadSanity1();

        TestUtil.addFisheyeUser("fred","Fred Nurk", "fred@test.example");
        TestUtil.addFisheyeUser("joe", "Joe Bloggs", "joe@test.example");

        userManager = (UserManager) SpringContext.getComponentByClass(UserManager.class);
        // The group must exist before permissions are attached to it below and before
        // createTrustedUserLogin adds users to it.
        userManager.addGroup(GroupName.create("team-1"));
        groupMembershipManager = (GroupMembershipManager) SpringContext.getComponentByClass(GroupMembershipManager.class);


		GlobalPermissionManager globalPermissionManager = (GlobalPermissionManager) SpringContext.getComponentByClass(GlobalPermissionManager.class);
		globalPermissionManager.addPermissionForGroup(GroupName.create("team-1"), GlobalPermissionType.FISHEYE_USER);
		globalPermissionManager.addPermissionForGroup(GroupName.create("team-1"), GlobalPermissionType.CRUCIBLE_USER);

        joe = ModelUtils.makeAndSaveUser("joe");
        currentCrucibleUser = ModelUtils.makeAndSaveUser("fred");
        fred = currentCrucibleUser;

        // Resetting before getInstance discards state from earlier tests. The default scheme's
        // anonymous view action is then removed, which lets expectPermissionFailureOfAction expect
        // anonymous calls to be refused.
        UserActionManager.resetForTests();
        UserActionManager.getInstance();

        permissionManager = (PermissionManager) SpringContext.getComponentByClass(PermissionManager.class);
        permissionManager.getDefaultPermissionScheme().removeAnonAction(UserActionManager.ACTION_VIEW);
        currentUser = createTrustedUserLogin("fred");
        currentTxUser = currentUser;
        txTemplate = (TxTemplate) SpringContext.getComponent("txTemplate");
        // Work run through txTemplate now acts as fred. The Hibernate session opened during setup
        // is closed afterwards so tests begin without one.
        txTemplate.setEffectivePrincipal(currentUser, currentCrucibleUser);
        HibernateUtil.closeSession();
    }

    protected void tearDown() throws Exception {
        // Reset to anonymous before the pop, so the principal set in setUp is cleared before the
        // fields are dropped.
        txTemplate.setEffectivePrincipal(Principal.Anonymous.ANON, null);

        Disposer.popThreadInstance();

        currentCrucibleUser = null;
        currentTxUser = null;
        currentUser = null;
        fred = null;
        txTemplate = null;
        super.tearDown();
    }

    protected void useAnonUser() {
        txTemplate.setEffectivePrincipal(Principal.Anonymous.ANON, null);
    }

    /**
     * Adds the user to the permitted group before creating the login, so the login belongs to a
     * group member.
     */
    protected UserLogin createTrustedUserLogin(String username) throws LicensePolicyException {
		groupMembershipManager.addUserToGroup(GroupName.create("team-1"), username);
        return userManager.createTrustedUserLogin(username);
    }

    /**
     * Passes only if the action throws NotFoundException. Normal completion fails the test, and
     * any other exception propagates.
     */
    protected void expectDocumentNotFound(Runnable action){
        try{
            action.run();
            fail("Non-existent document should not have been found.");
        } catch(NotFoundException e){
            // Expected
        }
    }

    /**
     * Switches to the anonymous principal first and leaves it set, so later calls in the same test
     * also run anonymously until the principal changes. The type argument only names the action in
     * the failure message.
     */
    protected void expectPermissionFailureOfAction(Runnable action, String type) {
        try{
            useAnonUser();
            action.run();
            fail("anon user should not have been allowed to " + type);
        } catch (NotPermittedException e) {
            // Expected
        }
    }

    protected void assertBeansEqual(Object desired, Object actual) {
        assertBeansEqual(desired, actual, new String[0]);
    }

    protected void assertBeansEqual(Object desired, Object actual, String ignore) {
        assertBeansEqual(desired, actual, new String[]{ ignore });
    }

    /**
     * Compares bean properties read through BeanMap, iterating only the desired object's keys, so
     * properties found only on actual are not checked. Names in ignore are skipped, and the
     * property name is the assertion message.
     */
    protected void assertBeansEqual(Object desired, Object actual, String[] ignore) {
        BeanMap desiredMap = new BeanMap(desired);
        BeanMap actualMap = new BeanMap(actual);
        Set<String> ignoreSet = new HashSet<String>(Arrays.asList(ignore));
        for (Object key : desiredMap.keySet()) {
            if (!ignoreSet.contains(key)) {
                assertEquals((String)key, desiredMap.get(key), actualMap.get(key));
            }
        }
    }
}
