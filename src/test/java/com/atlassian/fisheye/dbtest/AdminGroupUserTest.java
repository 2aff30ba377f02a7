/*
 * Checks that system administrator rights follow from the users and groups registered with the
 * admin user configuration, using database-backed components fetched from the Spring context. Each
 * test creates what it needs and records every created user or group in one of four cleanup sets.
 * tearDown then deletes them through the matching manager before closing the Hibernate session.
 * testAddingAdminUser calls continueSetup first, so the two users and the group exist and the
 * configuration is saved before any assertion.
 */
package com.atlassian.fisheye.dbtest;

import com.atlassian.fecru.user.GroupName;
import com.atlassian.fecru.user.UserPermissionsTestRule;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.cvsrep.RepSanityTestBase;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.user.DefaultAdminUserConfig;
import com.evbevex.fisheye.user.GroupMembershipManager;
import com.evbevex.fisheye.user.UserManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Exercises all the relevant {@link UserManager} methods related to system
 * administrators by adding users and groups, removing them, and checking that
 * the behaviour is correct. This behaviour needs database access,
 * therefore this test is placed in the DBtest suite.
 */
public final class AdminGroupUserTest extends RepSanityTestBase
{
    private RootConfig config;
    private UserManager um;
    private GroupMembershipManager groupMembershipManager;
    private DefaultAdminUserConfig aum;
    /**
     * Users and groups created through the user manager are deleted through it in tearDown; the
     * two aum sets hold entries registered as admins, which are removed from the admin
     * configuration instead.
     */
    private final Set<String> umUsersToRemoveAfterTest = new HashSet<>();
    private final Set<GroupName> umGroupsToRemoveAfterTest = new HashSet<>();
    private final Set<String> aumUsersToRemoveAfterTest = new HashSet<>();
    private final Set<GroupName> aumGroupsToRemoveAfterTest = new HashSet<>();
    private UserPermissionsTestRule userPermissionsTestRule;

    private static final String ANNA = "anna";
    private static final String MATT = "matt";
    private static final GroupName GROUP = GroupName.create("admingroup");

    @Override
    @Before
    public void setUp() throws Exception
    {
        super.setUp();
        config = AppConfig.getsConfig();
        um = (UserManager) SpringContext.getComponentByClass(UserManager.class);
        aum = (DefaultAdminUserConfig) SpringContext.getComponentByClass(DefaultAdminUserConfig.class);
        groupMembershipManager = (GroupMembershipManager) SpringContext.getComponentByClass(GroupMembershipManager.class);
        userPermissionsTestRule = SpringContext.createComponent(UserPermissionsTestRule.class);
        // The sets are emptied before each test so tearDown only removes what the current test
        // registered.
        umUsersToRemoveAfterTest.clear();
        umGroupsToRemoveAfterTest.clear();
        aumUsersToRemoveAfterTest.clear();
        aumGroupsToRemoveAfterTest.clear();
    }

    @Override
    protected RepositoryHandle whichHandle() throws Exception
    {
        // Selects the repository handle that the base class sets up for these tests.
        return TestFishEyeInstances.getSanity1Repos();
    }

    @Override
    @After
    public void tearDown() throws Exception
    {
        try
        {
            // For each manager, cleanup removes users before groups. An exception stops the
            // remaining loops, but the finally block still closes the session and runs the base
            // tearDown.
            for (final String user : umUsersToRemoveAfterTest)
            {
                um.deleteUserFully(user);
            }
            for (final GroupName group : umGroupsToRemoveAfterTest)
            {
                um.deleteGroup(group);
            }
            for (final String user : aumUsersToRemoveAfterTest)
            {
                aum.removeUser(user);
            }
            for (final GroupName group : aumGroupsToRemoveAfterTest)
            {
                aum.removeGroup(group);
            }
        }
        finally
        {
            // Closing the Hibernate session happens before the base tearDown, even when a deletion
            // above threw.
            HibernateUtil.closeSession();
            super.tearDown();
        }
    }

    private void addUserIfNotExists(final String userName) throws LicensePolicyException
    {
        // The user is added through the test rule and always recorded for deletion, whether or not
        // it existed before.
        userPermissionsTestRule.addFisheyeUser(userName);
        umUsersToRemoveAfterTest.add(userName);
    }

    private void addGroupIfNotExists(final GroupName group)
    {
        // Only groups this method creates are recorded, so a group that already existed survives
        // tearDown.
        if (!um.groupExists(group))
        {
            um.addGroup(group);
            umGroupsToRemoveAfterTest.add(group);
        }
    }

    private void continueSetup() throws IOException, DbException, ConfigException, LicensePolicyException
    {
        addUserIfNotExists(MATT);
        addUserIfNotExists(ANNA);
        addGroupIfNotExists(GROUP);
        
        // Saves the application configuration once both users and the group are in place.
        AppConfig.getsConfig().saveConfig();

    }

    @Test
    public void testAddingAdminUser() throws IOException, ConfigException, DbException, LicensePolicyException
    {
        continueSetup();

        assertFalse("Anna shouldn't have sys admin privileges prior to the test", aum.toString().contains("Anna"));
        assertFalse("adminGroup shouldn't be a system admin group prior to the test", aum.toString().contains("adminGroup"));
        assertFalse("Anna shouldn't have sys admin privileges prior to the test", um.hasSysAdminPrivileges(ANNA));
        assertFalse("Matt shouldn't have sys admin privileges prior to the test", um.hasSysAdminPrivileges(MATT));

        // Make Anna a sys admin
        config.getConfig().getSecurity().addNewAdmins();
        // ANNA is made an admin directly and GROUP becomes an admin group; both are recorded so
        // tearDown removes them from the admin configuration.
        aum.addUser(ANNA);
        aumUsersToRemoveAfterTest.add(ANNA);
        aum.addGroup(GROUP);
        aumGroupsToRemoveAfterTest.add(GROUP);
        AppConfig.getsConfig().saveConfig();

        assertTrue("Anna should have sys admin privileges now", aum.getUserSet().contains(ANNA));
        assertTrue("adminGroup should be a system admin group now", aum.isAdminGroup(GroupName.create("adminGroup")));

        // Removing MATT from the group first ensures he is not a member, so the next assertion
        // shows he has no admin rights of his own.
        groupMembershipManager.removeUserFromGroup(GROUP, MATT);
        assertTrue("Anna should still have sys admin privileges", um.hasSysAdminPrivileges(ANNA));
        assertFalse("matt shouldn't yet have sys admin privileges", um.hasSysAdminPrivileges(MATT));

        // Check that Matt is added as a sys admin as a consequence of gaining membership to adminGroup
        groupMembershipManager.addUserToGroup(GROUP, MATT);
        // MATT was never added as an admin user, so these rights can only come from membership of
        // the admin group.
        assertTrue("matt should gain sys admin privileges after becoming admin group member", um.hasSysAdminPrivileges(MATT));

    }

    @Test
    public void testAddTwice() throws IOException
    {
        // Add the same users and groups twice
        aum.addUser("user1");
        // The second call of each pair is the duplicate under test; each cleanup set still gets a
        // single entry.
        aum.addUser("user1");
        aumUsersToRemoveAfterTest.add("user1");
        aum.addGroup(GroupName.create("group1"));
        aum.addGroup(GroupName.create("group1"));
        aumGroupsToRemoveAfterTest.add(GroupName.create("group1"));
        AppConfig.getsConfig().saveConfig();

        // Check the string form to ensure no duplicates
        assertEquals(aum.toString(), "System admins: users [user1], groups [group1]");
    }

}
